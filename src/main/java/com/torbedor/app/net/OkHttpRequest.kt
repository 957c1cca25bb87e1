/*
 * Adapts an OkHttp Request to HttpRequest, reading url, method, headers and body from the wrapped
 * request when asked.
 */
package com.torbedor.app.net

import com.torbedor.app.net.api.HttpHeaders
import com.torbedor.app.net.api.HttpRequest
import com.torbedor.app.net.api.Method
import okhttp3.Request

class OkHttpRequest(private val request: Request) : HttpRequest {

    override val url: String
        get() = request.url.toString()

    /**
     * Only GET, POST and HEAD map. Any other method, such as PUT, throws IllegalStateException
     * through error().
     */
    override val method: Method
        get() = when (request.method) {
            "GET" -> Method.GET
            "POST" -> Method.POST
            "HEAD" -> Method.HEAD
            else -> error("Method 转换异常，OkHttp Method：${request.method}")
        }
    /**
     * The headers wrapper is built once, on first access.
     */
    private val lazyHeaders: OkHttpHeaders by lazy {
        OkHttpHeaders(request.headers)
    }
    override val headers: HttpHeaders
        get() = lazyHeaders

    /**
     * Returns bytes only for a ByteArrayRequestBody. Any other body type, or no body, gives null.
     */
    override fun getBodyBytes(): ByteArray? {
        return (request.body as? ByteArrayRequestBody)?.bytes()
    }

    override fun toString(): String = buildString {
        append("OkHttpRequest")
        append(" ")
        append(request.printInfo())
    }
}
