package com.wa.utility.database

import java.io.Serializable

/**
 * Serializable, so every field must stay a serializable type. isEnabled is an Int flag defaulting
 * to 1; date is a String defaulting to "0".
 */
data class Rules(
    var id: Int = 0, var title: String = "", var username: String = "",
    var incoming_message: String = "", var outgoing_message: String = "", var phoneno: String = "",
    var type: String = "", var isEnabled: Int = 1, var date: String = "0"
) : Serializable {}
