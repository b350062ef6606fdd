/*
 * Five fragment kinds; ordinals follow declaration order, TRENDING being zero.
 */
package com.wa.utility.utils

enum class FragmentType {
    TRENDING,
    WHATSAPP,
    MYSTAUS,
    HOME,
    DOWNLOAD
}
