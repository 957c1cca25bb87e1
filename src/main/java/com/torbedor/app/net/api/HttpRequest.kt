/*
 * A sent request's URL, method, headers and body bytes.
 */
package com.torbedor.app.net.api

interface HttpRequest {
    val url: String
    val method: Method
    val headers: HttpHeaders
    fun getBodyBytes(): ByteArray?
}
