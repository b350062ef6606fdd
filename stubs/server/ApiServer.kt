// Stand-in for the app's HTTP API server (not available here): serves every endpoint of
// data/network/RequestInterface.kt under /API/v1/ on 127.0.0.1, keeps users, tokens, statuses
// (uploaded files served under /files/), likes, reports and rules in memory, and reads its settings
// and categories from a data file. Each answer is computed from the request and that state.
package com.wa.utility.stubs.server

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLConnection
import java.net.URLDecoder
import java.util.UUID

class ApiServer(dataFile: File, port: Int = 0) {

    private class Setting(val id: String = "", val name: String = "", val value: String = "")
    private class Sub(val id: Int = 0, val subcategory_name: String = "")
    private class Cat(val id: Int = 0, val category_name: String = "", val Subcategory: List<Sub> = emptyList())
    private class Data(val settings: List<Setting> = emptyList(), val categories: List<Cat> = emptyList())

    private class User(val id: Int, val googleId: String, var name: String, var email: String,
                       var avatar: String, var deviceToken: String) {
        var categoryIds = ""
        var subcategoryIds = ""
        var nextRuleId = 1
    }

    private class Upload(val id: Int, val userId: Int, val fileName: String, val url: String,
                         val categories: Set<String>, val subcategories: Set<String>) {
        val likes = HashSet<Int>()
    }

    // Field names are those of database/Rules.kt.
    private class RuleRow(var id: Int, var title: String, var username: String, var incoming_message: String,
                          var outgoing_message: String, var phoneno: String, var type: String,
                          var isEnabled: Int, var date: String)

    private class Call(val fields: Map<String, String>, val files: Map<String, Pair<String, ByteArray>>,
                       val user: User?, val token: String)

    private class Reply(val message: String, val data: Any?, val token: String = "")

    private class HttpError(val code: Int, message: String, val field: String? = null) : Exception(message)

    private val gson = Gson()
    private val data: Data = gson.fromJson(dataFile.readText(), Data::class.java)
    private val parentOf: Map<String, String> =
        data.categories.flatMap { c -> c.Subcategory.map { it.id.toString() to c.id.toString() } }.toMap()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val users = ArrayList<User>()
    private val tokens = HashMap<String, User>()
    private val statuses = ArrayList<Upload>()
    private val files = HashMap<String, ByteArray>()
    private val rules = HashMap<Int, MutableList<RuleRow>>()
    private val reports = ArrayList<Map<String, Any>>()
    private var nextStatusId = 1
    private var nextFileId = 1

    val port: Int get() = server.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port/API/v1/"

    init {
        // No executor: one dispatcher thread handles the requests in turn, so the state needs no locks.
        server.createContext("/") { handle(it) }
    }

    fun start() = server.start()

    fun stop() = server.stop(0)

    private fun handle(ex: HttpExchange) {
        try {
            val body = ex.requestBody.readBytes()
            val path = ex.requestURI.path
            if (path.startsWith("/files/")) {
                val bytes = files[path.removePrefix("/files/")] ?: throw HttpError(404, "File not found")
                send(ex, 200, bytes, URLConnection.guessContentTypeFromName(path) ?: "application/octet-stream")
                return
            }
            if (!path.startsWith("/API/v1/")) throw HttpError(404, "Not found")
            val fields = HashMap<String, String>()
            val parts = HashMap<String, Pair<String, ByteArray>>()
            ex.requestURI.rawQuery?.let { parseForm(it, fields) }
            val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
            if (type.startsWith("multipart/form-data")) {
                val boundary = Regex("boundary=\"?([^\";]+)").find(type)?.groupValues?.get(1)
                    ?: throw HttpError(400, "Multipart body without boundary")
                parseMultipart(body, boundary, fields, parts)
            } else if (body.isNotEmpty()) {
                parseForm(String(body, Charsets.UTF_8), fields)
            }
            // The app sends the token raw; a missing login makes it send "" or "null", which names no user.
            val token = ex.requestHeaders.getFirst("Authorization")?.trim() ?: ""
            val reply = route(path.removePrefix("/API/v1/"), Call(fields, parts, tokens[token], token))
            sendJson(ex, 200, linkedMapOf("message" to reply.message, "status" to true, "success" to true,
                "token" to reply.token, "data" to reply.data))
        } catch (e: HttpError) {
            val out = linkedMapOf<String, Any>("message" to (e.message ?: ""), "status" to false, "success" to false, "token" to "")
            // The app shows a 422 only through its "errors" object (field -> message).
            e.field?.let { out["errors"] = mapOf(it to (e.message ?: "")) }
            sendJson(ex, e.code, out)
        } catch (e: Exception) {
            sendJson(ex, 500, mapOf("message" to (e.message ?: e.toString()), "status" to false, "success" to false, "token" to ""))
        }
    }

    private fun route(name: String, c: Call): Reply = when (name) {
        "Login" -> {
            val googleId = c.need("google_id")
            var u = users.find { it.googleId == googleId }
            if (u == null) {
                u = User(users.size + 1, googleId, c.opt("name"), c.opt("email"), c.opt("avatar"), c.opt("device_token"))
                users.add(u)
            } else {
                // Name and photo edited through UpdateUserDetails are kept; blanks are filled.
                if (u.name.isBlank()) u.name = c.opt("name")
                if (u.avatar.isBlank()) u.avatar = c.opt("avatar")
                if (c.opt("email").isNotBlank()) u.email = c.opt("email")
                if (c.opt("device_token").isNotBlank()) u.deviceToken = c.opt("device_token")
            }
            val token = UUID.randomUUID().toString()
            tokens[token] = u
            Reply("Login successful", loginData(u, token), token)
        }
        "Logout" -> {
            c.auth()
            tokens.remove(c.token)
            Reply("Logged out", null)
        }
        "ListAllSettings" -> Reply("Settings list", data.settings)
        "getAllcategory" -> Reply("Category list", data.categories.map { cat ->
            val subs = cat.Subcategory.map { mapOf("id" to it.id, "subcategory_name" to it.subcategory_name, "isCheck" to false) }
            mapOf("id" to cat.id, "category_name" to cat.category_name, "isCheck" to false, "Subcategory" to subs)
        })
        "AddUserSubCategory" -> {
            val u = c.auth()
            val cats = c.fields["user_category_id"] ?: throw HttpError(422, "user_category_id is required", "user_category_id")
            val subs = c.fields["user_subcategory_id"] ?: throw HttpError(422, "user_subcategory_id is required", "user_subcategory_id")
            if (ids(cats).isEmpty() && ids(subs).isEmpty()) throw HttpError(422, "user_category_id is required", "user_category_id")
            u.categoryIds = ids(cats).joinToString(",")
            u.subcategoryIds = ids(subs).joinToString(",")
            Reply("Categories saved", mapOf("user_category_id" to u.categoryIds, "user_subcategory_id" to u.subcategoryIds))
        }
        "GetAllStatus" -> {
            // Open: a caller with a token (or a user_id) is filtered by their saved choice, a guest by
            // the category_id / subcategory_id sent; no choice at all means every status.
            val u = c.user ?: c.fields["user_id"]?.toIntOrNull()?.let { id -> users.find { it.id == id } }
            val cats = ids(u?.categoryIds ?: c.opt("category_id"))
            val subs = ids(u?.subcategoryIds ?: c.opt("subcategory_id"))
            Reply("Status list", page(statuses.filter { matches(it, cats, subs) }, c))
        }
        "GetAllUserStatus" -> {
            val u = c.auth()
            Reply("My status list", page(statuses.filter { it.userId == u.id }, c))
        }
        "AddStatus" -> {
            val u = c.auth()
            val file = c.files["image"]?.takeIf { it.second.isNotEmpty() } ?: throw HttpError(422, "image is required", "image")
            val cats = ids(c.need("category_id"))
            val subs = ids(c.opt("subcategory_id"))
            val id = nextStatusId++
            val ext = if (file.first.contains('.')) "" else if (c.opt("type") == "video") ".mp4" else ".jpg"
            val fileName = store(file.first + ext, file.second)
            val s = Upload(id, u.id, fileName, fileUrl(fileName), cats + subs.mapNotNull { parentOf[it] }, subs)
            statuses.add(s)
            Reply("Status uploaded", statusJson(s, u))
        }
        "DeleteStatus" -> {
            val u = c.auth()
            val s = findStatus(c)
            if (s.userId != u.id) throw HttpError(400, "You can delete only your own status")
            statuses.remove(s)
            files.remove(s.fileName)
            Reply("Status deleted", mapOf("statusId" to s.id))
        }
        "LikeStatus" -> {
            val u = c.auth()
            val s = findStatus(c)
            // is_like carries the wanted state (1 like, 0 unlike); without it the like toggles.
            val like = c.fields["is_like"]?.let { it == "1" } ?: (u.id !in s.likes)
            if (like) s.likes.add(u.id) else s.likes.remove(u.id)
            Reply(if (like) "Status liked" else "Like removed", mapOf("user_id" to u.id, "status_id" to s.id,
                "status" to (if (like) "like" else "unlike"), "total_views" to s.likes.size.toString(), "is_like" to (if (like) 1 else 0)))
        }
        "SaveUserReport" -> {
            val u = c.auth()
            val s = findStatus(c)
            val report = mapOf("id" to reports.size + 1, "user_id" to u.id, "statusId" to s.id,
                "answer_option" to c.need("answer_option"), "answer_text" to c.opt("answer_text"))
            reports.add(report)
            Reply("Report submitted", report)
        }
        "GetAllRules" -> Reply("Rule list", rules[c.auth().id] ?: emptyList<RuleRow>())
        "SaveRules" -> {
            val u = c.auth()
            val action = c.need("action")
            val type = c.need("type")
            val title = c.need("title")
            val outgoing = c.need("outgoing_message")
            val username = if (type == "1") c.need("username") else c.opt("username")
            val incoming = if (type == "2") c.need("incoming_message") else c.opt("incoming_message")
            val enabled = c.opt("isEnabled").toIntOrNull() ?: 1
            val list = rules.getOrPut(u.id) { ArrayList() }
            // A rule is known by what makes it unique: the name (type 1), the message (type 2) or its
            // type (3 unknown sender, 4 common message).
            val same = list.find { it.type == type && (type == "1" && it.username == username ||
                    type == "2" && it.incoming_message == incoming || type != "1" && type != "2") }
            val rule = when (action) {
                "1" -> {
                    if (same != null) throw HttpError(409, "This rule already exists")
                    RuleRow(u.nextRuleId++, title, username, incoming, outgoing, "", type, enabled, "0").also { list.add(it) }
                }
                "2" -> (list.find { it.id == c.opt("id").toIntOrNull() } ?: same ?: throw HttpError(404, "Rule not found")).apply {
                    this.title = title; this.username = username; this.incoming_message = incoming
                    this.outgoing_message = outgoing; this.type = type; this.isEnabled = enabled
                }
                else -> throw HttpError(422, "action must be 1 (add) or 2 (update)", "action")
            }
            Reply(if (action == "1") "Rule added" else "Rule updated", rule)
        }
        "ManageRulesStatus" -> {
            val rule = findRule(c)
            rule.isEnabled = c.need("isEnabled").toIntOrNull() ?: throw HttpError(422, "isEnabled is invalid", "isEnabled")
            Reply(if (rule.isEnabled == 1) "Rule enabled" else "Rule disabled", rule)
        }
        "DeleteRules" -> {
            val rule = findRule(c)
            rules[c.user!!.id]?.remove(rule)
            Reply("Rule deleted", mapOf("id" to rule.id))
        }
        "UpdateUserDetails" -> {
            val u = c.auth()
            u.name = c.need("name")
            // The app always sends the avatar part; an empty one keeps the current photo.
            c.files["avatar"]?.takeIf { it.second.isNotEmpty() }?.let {
                u.avatar = fileUrl(store("avatar_" + u.id + "_" + it.first, it.second))
            }
            Reply("Profile updated", loginData(u, c.token), c.token)
        }
        else -> throw HttpError(404, "Unknown endpoint $name")
    }

    private fun Call.auth(): User = user ?: throw HttpError(401, "Unauthenticated, please log in again")

    private fun Call.opt(name: String): String = fields[name]?.trim() ?: ""

    private fun Call.need(name: String): String =
        opt(name).ifEmpty { throw HttpError(422, "$name is required", name) }

    private fun findStatus(c: Call): Upload {
        val id = c.need("statusId").toIntOrNull() ?: throw HttpError(422, "statusId is invalid", "statusId")
        return statuses.find { it.id == id } ?: throw HttpError(404, "Status not found")
    }

    private fun findRule(c: Call): RuleRow {
        val u = c.auth()
        val id = c.need("id").toIntOrNull() ?: throw HttpError(422, "id is invalid", "id")
        return rules[u.id]?.find { it.id == id } ?: throw HttpError(404, "Rule not found")
    }

    // "3, 7" and "3,7" both give [3, 7]; "0" means none.
    private fun ids(s: String): Set<String> =
        s.split(',').map { it.trim() }.filter { it.isNotEmpty() && it != "0" && it != "null" }.toCollection(LinkedHashSet())

    // A status matches a chosen subcategory, or a chosen category in which no subcategory was chosen.
    private fun matches(s: Upload, cats: Set<String>, subs: Set<String>): Boolean =
        cats.isEmpty() && subs.isEmpty() || s.subcategories.any { it in subs } ||
                s.categories.any { k -> k in cats && subs.none { parentOf[it] == k } }

    // pageSize is the page number (0, 1, ...), limit the page length; newest first.
    private fun page(list: List<Upload>, c: Call): List<Map<String, Any>> {
        val limit = (c.opt("limit").toIntOrNull() ?: 15).coerceAtLeast(1)
        val page = (c.opt("pageSize").toIntOrNull() ?: 0).coerceAtLeast(0)
        return list.sortedByDescending { it.id }.drop(page * limit).take(limit).map { statusJson(it, c.user) }
    }

    // Field names are those of database/GetAllStatus.kt; type is ItemType.ITEM, total_views the like count.
    private fun statusJson(s: Upload, viewer: User?): Map<String, Any> = mapOf("id" to s.id, "user_id" to s.userId,
        "thumbImage" to s.url, "fullImage" to s.url, "total_views" to s.likes.size.toString(),
        "is_like" to (if (viewer != null && viewer.id in s.likes) 1 else 0), "type" to 0)

    // Field names are those of database/LoginResponse.kt; reset_token carries the session token.
    private fun loginData(u: User, token: String) = mapOf("user_id" to u.id, "name" to u.name,
        "device_token" to u.deviceToken, "reset_token" to token, "email" to u.email, "google_id" to u.googleId,
        "avatar" to u.avatar, "user_category_id" to u.categoryIds, "user_subcategory_id" to u.subcategoryIds)

    private fun store(name: String, bytes: ByteArray): String {
        val safe = (nextFileId++).toString() + "_" + name.replace(Regex("[^A-Za-z0-9._-]"), "_")
        files[safe] = bytes
        return safe
    }

    private fun fileUrl(name: String) = "http://127.0.0.1:$port/files/$name"

    private fun parseForm(s: String, into: MutableMap<String, String>) {
        for (pair in s.split('&')) if (pair.isNotEmpty())
            into[URLDecoder.decode(pair.substringBefore('='), "UTF-8")] = URLDecoder.decode(pair.substringAfter('=', ""), "UTF-8")
    }

    // Binary-safe: parts are cut on the byte level at "\r\n--boundary".
    private fun parseMultipart(body: ByteArray, boundary: String, fields: MutableMap<String, String>,
                               parts: MutableMap<String, Pair<String, ByteArray>>) {
        val delim = "\r\n--$boundary".toByteArray()
        var pos = indexOf(body, delim.copyOfRange(2, delim.size), 0)
        if (pos < 0) return
        pos += delim.size - 2
        while (pos + 1 < body.size && !(body[pos] == '-'.code.toByte() && body[pos + 1] == '-'.code.toByte())) {
            val headEnd = indexOf(body, "\r\n\r\n".toByteArray(), pos)
            if (headEnd < 0) break
            val head = String(body, pos, headEnd - pos, Charsets.UTF_8)
            val end = indexOf(body, delim, headEnd + 4)
            if (end < 0) break
            val content = body.copyOfRange(headEnd + 4, end)
            val name = Regex("\\bname=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
            val fileName = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
            if (name != null) {
                if (fileName != null) parts[name] = fileName to content else fields[name] = String(content, Charsets.UTF_8)
            }
            pos = end + delim.size
        }
    }

    private fun indexOf(a: ByteArray, b: ByteArray, from: Int): Int {
        outer@ for (i in from..a.size - b.size) {
            for (j in b.indices) if (a[i + j] != b[j]) continue@outer
            return i
        }
        return -1
    }

    private fun sendJson(ex: HttpExchange, code: Int, body: Any) =
        send(ex, code, gson.toJson(body).toByteArray(), "application/json; charset=utf-8")

    private fun send(ex: HttpExchange, code: Int, bytes: ByteArray, type: String) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }
}

