package com.torbedor.app.net.api

import java.io.InputStream

/** A response body, read once: [string] keeps the text it read. */
interface HttpBody {
    val string: String?
    fun bytes(): ByteArray?
    fun inputStream(): InputStream?
    fun contentLength(): Long
}
