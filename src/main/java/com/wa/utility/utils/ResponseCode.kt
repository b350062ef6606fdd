package com.wa.utility.utils

import org.json.JSONException
import org.json.JSONObject

/**
 * Named HTTP status codes; code holds the numeric status.
 */
enum class ResponseCode(val code:Int) {
    OK(200),
    BadRequest(400),
    Unauthenticated(401),
    Unauthorized(403),
    NotFound(404),
    Conflict(409),
    InValidateData(422),
    Blocked(423),
    ForceUpdate(426),
    ServerError(500);

    companion object {
        /** An error body that is a JSON object, trimmed; anything else, such as a proxy's HTML page, gives "". */
        fun jsonBody(body: String?): String =
            body?.trim()?.takeIf { try { JSONObject(it); true } catch (e: JSONException) { false } } ?: ""

        /**
         * The codes handled without a message from the body: logout or cleared subscriptions for
         * Unauthenticated and Blocked, the fallback text for ServerError and Unauthorized.
         */
        fun needsNoMessage(code: Int): Boolean =
            code == Unauthenticated.code || code == Blocked.code || code == ServerError.code || code == Unauthorized.code
    }
}
