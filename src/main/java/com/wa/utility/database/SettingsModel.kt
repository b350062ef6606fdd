/*
 * Immutable record of one setting: a string id, a name and its value, all text.
 */
package com.wa.utility.database

data class SettingsModel(
    val id: String = "",
    val name: String = "",
    val value: String = ""
)
