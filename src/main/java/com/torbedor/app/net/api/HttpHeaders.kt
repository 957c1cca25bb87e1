/*
 * Reads a header by name; the OkHttp wrapper gives null when absent.
 */
package com.torbedor.app.net.api

interface HttpHeaders {
    operator fun get(name: String): String?
}
