/*
 * Pairs a report id and text with a mutable reported flag.
 */
package com.wa.utility.database

data class Report (
    val id: Int,
    val report: String,
    var isReport: Boolean
)
