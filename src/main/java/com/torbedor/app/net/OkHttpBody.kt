/*
 * Exposes an OkHttp response body as HttpBody. A null body gives null reads and length -1, and
 * string is read once, then cached.
 */
package com.torbedor.app.net

import com.torbedor.app.net.api.HttpBody
import okhttp3.Request
import okhttp3.ResponseBody
import java.io.InputStream

class OkHttpBody(private val request: Request, private val body: ResponseBody?) : HttpBody {
    override val string: String? by lazy { body?.string() }
    override fun bytes(): ByteArray? = body?.bytes()
    override fun inputStream(): InputStream? = body?.byteStream()
    override fun contentLength(): Long = body?.contentLength() ?: -1L
}
