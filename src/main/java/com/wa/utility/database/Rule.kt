/*
 * Nullable rule title and message; isSwitched defaults on, isUnknown off.
 */
package com.wa.utility.database

data class Rule(
    val title: String?,
    val message: String?,
    val isUnknown: Boolean = false,
    var isSwitched: Boolean = true
)
