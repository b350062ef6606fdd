/*
 * Spinner entry with a fixed numeric id and label, while its icon stays reassignable.
 */
package com.wa.utility.database

data class SpinnerData(
    val id: Int,
    val name: String, var icon: Int
)
