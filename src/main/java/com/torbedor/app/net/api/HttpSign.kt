package com.torbedor.app.net.api

/** What a request signature covers: the URL with its query, then the form body. */
class HttpSignOptions(private val url: String, private val body: String?, private val timestamp: String) {
    fun getSignContent(): String = if (body.isNullOrEmpty()) url else "$url\n$body"
    fun getTimestamp(): String = timestamp
}

class HttpSignResult(val sign: String, val sigVer: String, val sigSec: String)
