/*
 * Generic serializable response wrapper carrying a message, status flags, a token and an optional
 * data payload.
 */
package com.wa.utility.database

import java.io.Serializable

data class BaseResponse<T>(
    var message: String,
    var status: Boolean,
    var success: Boolean = false,
    var token: String,
    val data:T? = null,
) :Serializable
