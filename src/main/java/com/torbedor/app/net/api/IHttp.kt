/*
 * Names the server helpers for URL params, signing, parsing and base URLs. The net code gets these
 * from the router at "/main/net/http".
 */
package com.torbedor.app.net.api

import com.torbedor.router.api.Router
import java.lang.reflect.Type

/** URL params, signing and parsing of the app's servers (route "/main/net/http"). */
interface IHttp {
    enum class Host { MAIN }

    fun notifyUrlParams()
    fun updateUrlParams()
    fun convertParamsToUrl(map: Map<String, String>?, sortKeys: Boolean, encode: Boolean): String?
    fun toUrlQuery(map: Map<String, String>?): String?
    fun signWithAlgorithm(alg: String, origin: String): String
    fun signRequest(options: HttpSignOptions): HttpSignResult
    fun signUrl(url: String?, params: MutableMap<String, String>?): String?
    fun getParam(key: String): String?
    fun getBaseUrl(host: IHttp.Host): String
    fun <T> parseResponse(s: String?, type: Type): T?

    companion object {
        const val ROUTE_PATH = "/main/net/http"
    }
}

/**
 * Throws IllegalStateException when nothing is registered. HttpConfig and sign() look it up on
 * each use.
 */
fun http(): IHttp = Router.getService(IHttp::class, IHttp.ROUTE_PATH)
    ?: throw IllegalStateException("no IHttp at ${IHttp.ROUTE_PATH}")

/**
 * Shorthand for the MAIN host, the only Host value.
 */
fun IHttp.baseUrl(): String = getBaseUrl(IHttp.Host.MAIN)
