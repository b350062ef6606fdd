/*
 * Named rule type whose id defaults to 0 when not given.
 */
package com.wa.utility.database

data class RuleType (
    var id: Int = 0,
    var name: String
)
