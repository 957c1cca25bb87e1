package com.torbedor.app.net

import java.net.URLEncoder

/** URL-encodes in UTF-8. */
fun String.encodeValue(): String = URLEncoder.encode(this, "UTF-8")

/** A param value: null becomes "", surrounding blanks go. */
fun String?.encodeParam(): String = this?.trim().orEmpty()

fun Int.intToParam(): String = toString()

/** "k1=v1&k2=v2" with keys sorted and values URL-encoded; null values are left out. */
fun Map<String, String?>?.toQueryString(): String? {
    if (this.isNullOrEmpty()) return null
    return entries.filter { it.value != null }.sortedBy { it.key }
        .joinToString("&") { "${it.key}=${it.value!!.encodeValue()}" }
}

internal fun buildQueryString(params: Map<String, String?>?): String? = params.toQueryString()

internal fun appendQuery(url: String, query: String?): String = when {
    query.isNullOrEmpty() -> url
    url.contains('?') -> "$url&$query"
    else -> "$url?$query"
}

internal fun okhttp3.Request.printInfo(): String = "${method} ${url}"

internal fun defaultUserAgent(): String = System.getProperty("http.agent") ?: "okhttp"
