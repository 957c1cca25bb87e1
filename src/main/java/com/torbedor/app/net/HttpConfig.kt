package com.torbedor.app.net

import app.log.AppLogger
import com.torbedor.app.net.api.HttpRequestBuilder
import com.torbedor.app.net.api.HttpSignOptions
import com.torbedor.app.net.api.http
import okhttp3.Dns
import okhttp3.OkHttpClient
import java.net.InetAddress

/** Settings of the OkHttp client: timeouts, common params, signing, DNS, interceptors, log. */
open class HttpConfig {
    open val connectTimeout: Long = 10L
    open val readTimeout: Long = 30L
    open val writeTimeout: Long = 30L
    open val clientConfigurer: (OkHttpClient.Builder.() -> Unit)? = null

    /** Adds the shared url params of the "/main/net/http" service (p1, p2, ...). */
    open fun addCommonParams(params: MutableMap<String, String?>, containBody: Boolean) {
        val common = mutableMapOf<String, String>()
        // signUrl merges the shared params into the map it is given.
        http().signUrl(null, common)
        params.putAll(common)
    }

    /** Adds the signature headers; the request goes unsigned when signing fails. */
    open fun signRequest(url: String, queryParams: Map<String, String?>?, builder: HttpRequestBuilder) {
        val timestamp = System.currentTimeMillis().toString()
        val result = runCatching {
            http().signRequest(HttpSignOptions(url, queryParams.toQueryString(), timestamp))
        }.onFailure {
            log(android.util.Log.WARN, logTag(), "sign failed", it)
        }.getOrNull() ?: return
        builder.addHeader("X-SIG", result.sign)
        builder.addHeader("X-SIG-Ver", result.sigVer)
        builder.addHeader("X-SIG-Sec", result.sigSec)
        builder.addHeader("X-SIG-Ts", timestamp)
    }

    companion object {
        @Volatile
        private var current: HttpConfig? = HttpConfig()
        private val interceptors = mutableListOf<AppInterceptor>()

        @JvmStatic
        fun config(): HttpConfig? = current

        /** Common params go in headers when true, else in the query (GET) or form (POST). */
        fun isCommonParamsEnabled(): Boolean = false

        fun appInterceptors(): List<AppInterceptor> = interceptors

        fun resolveHosts(hostname: String): List<InetAddress> = Dns.SYSTEM.lookup(hostname)

        fun isLogEnabled(): Boolean = AppLogger.resolveLogger() != null

        fun logTag(): String = "OkHttp"

        fun log(priority: Int, tag: String, msg: String, throwable: Throwable?) {
            AppLogger.resolveLogger()?.log(priority, tag, msg, throwable)
        }
    }
}
