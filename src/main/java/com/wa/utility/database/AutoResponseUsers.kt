package com.wa.utility.database

/**
 * Every property has a default, so the class also gets a no-argument constructor.
 */
data class AutoResponseUsers (
    var id: Int=0,
    var username: String="",
    var messageIds: String="",
)
