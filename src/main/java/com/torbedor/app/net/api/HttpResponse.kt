/*
 * A reply's status code, headers, body and the request behind it.
 */
package com.torbedor.app.net.api

interface HttpResponse {
    val code: Int
    val headers: HttpHeaders
    val body: HttpBody
    val request: HttpRequest
}
