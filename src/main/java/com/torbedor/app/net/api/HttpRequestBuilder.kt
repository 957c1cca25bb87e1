/*
 * Collects the parts of one HTTP request and then runs it. request() returns the response
 * directly, while enqueue() runs it in the returned Job and reports to the callback.
 */
package com.torbedor.app.net.api

import kotlinx.coroutines.Job
import java.io.File

interface HttpRequestBuilder {
    fun setUrl(url: String): HttpRequestBuilder
    fun setMethod(method: Method): HttpRequestBuilder
    fun addHeader(key: String, value: String?): HttpRequestBuilder
    fun addHeaders(headers: Map<String, String>): HttpRequestBuilder
    /**
     * Takes a mutable map, so the extensions below copy their read-only maps with toMutableMap
     * first.
     */
    fun addQueryParams(params: MutableMap<String, String>): HttpRequestBuilder
    fun setFormBody(postBody: Map<String, String>, contentType: String = "application/x-www-form-urlencoded"): HttpRequestBuilder
    fun setFile(file: File?, contentType: String): HttpRequestBuilder
    fun setFiles(files: Map<String, File>, contentType: String): HttpRequestBuilder
    fun setSkipParams(skipParams: Boolean): HttpRequestBuilder
    fun setSkipSigning(skipSigning: Boolean): HttpRequestBuilder
    fun connectTimeout(sec: Long): HttpRequestBuilder
    fun readTimeout(sec: Long): HttpRequestBuilder
    fun writeTimeout(sec: Long): HttpRequestBuilder
    fun enqueue(callback: HttpCallback?): Job
    fun request(): HttpResponse
}

fun HttpRequestBuilder.url(url: String) = setUrl(url)

/**
 * params and setParams do the same thing. setBody sends a form body with the url-encoded content
 * type.
 */
fun HttpRequestBuilder.params(params: Map<String, String>) = addQueryParams(params.toMutableMap())

fun HttpRequestBuilder.setParams(params: Map<String, String>) = addQueryParams(params.toMutableMap())

fun HttpRequestBuilder.setBody(postBody: Map<String, String>) = setFormBody(postBody)
