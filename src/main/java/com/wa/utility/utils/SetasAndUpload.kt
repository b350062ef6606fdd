/*
 * Enum with two constants, UPLOAD and SETAS, and no fields.
 */
package com.wa.utility.utils

enum class SetasAndUpload {
    UPLOAD,
    SETAS
}
