package com.torbedor.app.net.api

import org.json.JSONObject

/** The servers' envelope {"code":0,"msg":"","body":{...}}: code 0 means success. */
class GenericResult<T : Any>(private val json: String, private val type: Class<T>) {

    private val envelope: JSONObject by lazy {
        try {
            JSONObject(json)
        } catch (e: Exception) {
            throw HttpParseException(-1, "not a JSON object", e)
        }
    }

    /** The body as [T]; a non-zero code throws with the server's code and msg. */
    fun toData(): T {
        val code = envelope.optInt("code", -1)
        if (code != 0) throw HttpResponseException(code, envelope.optString("msg"))
        val body = envelope.opt("body") ?: throw HttpParseException(-1, "no body")
        return parseBody(body) ?: throw HttpParseException(-1, "body is null")
    }

    /** As [toData], but a success without a body gives the envelope itself as [T]. */
    fun toPostData(): T = if (envelope.optInt("code", -1) == 0 && !envelope.has("body")) {
        parseBody(envelope) ?: throw HttpParseException(-1, "null result")
    } else {
        toData()
    }

    /** The body as [T], or null on a non-zero code or a missing body. */
    fun parseData(): T? = runCatching { toData() }.getOrNull()

    fun parse(): T? = parseData()

    @Suppress("UNCHECKED_CAST")
    private fun parseBody(body: Any): T? = try {
        when (type) {
            String::class.java -> body.toString() as T
            JSONObject::class.java -> body as T
            else -> jsonParser().fromJson(body.toString(), type)
        }
    } catch (e: Exception) {
        throw HttpParseException(-1, "Gson 解析数据异常", e)
    }
}
