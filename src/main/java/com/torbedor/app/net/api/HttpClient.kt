/*
 * Gives coroutine callers an HttpClient over the fetcher registered at "/main/net/fetcher", plus
 * one shared Gson for parsing.
 */
package com.torbedor.app.net.api

import com.google.gson.Gson
import com.torbedor.router.api.Router

private const val FETCHER_PATH = "/main/net/fetcher"
private val gson = Gson()

/** Runs requests through the fetcher registered at "/main/net/fetcher". */
class HttpClient internal constructor(private val fetcher: HttpFetcher) {
    suspend fun execute(block: HttpRequestBuilder.() -> Unit): HttpResponse = fetcher.request { it.block() }

    suspend fun fetch(block: HttpRequestBuilder.() -> Unit): HttpResponse = execute(block)
}

/**
 * Throws IllegalStateException when no fetcher is registered. Each call looks the service up
 * again.
 */
fun httpClient(): HttpClient = HttpClient(
    Router.getService(HttpFetcher::class, FETCHER_PATH)
        ?: throw IllegalStateException("no HttpFetcher at $FETCHER_PATH")
)

fun jsonParser(): Gson = gson
