/*
 * Supplies OkHttp plumbing: default platform trust and a no-op event listener. It wraps OkHttp
 * chains, bodies and headers behind the app's Http interfaces. It also signs URLs through the
 * IHttp service.
 */
package com.torbedor.app.net

import com.torbedor.app.net.api.HttpHeaders
import com.torbedor.app.net.api.HttpResponse
import com.torbedor.app.net.api.http
import okhttp3.EventListener
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import java.security.KeyStore
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/** No custom TLS: the platform's socket factory is used. */
object SslConfig {
    fun socketFactory(): SSLSocketFactory? = null
}

object HostnameVerifierHolder {
    /**
     * Built on first use from the platform's default trust store (null KeyStore). It keeps the
     * first X509 manager found, and first() throws if there is none.
     */
    val trustManager: X509TrustManager by lazy {
        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).run {
            init(null as KeyStore?)
            trustManagers.filterIsInstance<X509TrustManager>().first()
        }
    }
}

object NetEventListeners {
    /**
     * Gives every call the shared listener that does nothing.
     */
    val factory = EventListener.Factory { EventListener.NONE }
}

/** An app-level interceptor; its result replaces the response when it is an OkHttpResponse. */
fun interface AppInterceptor {
    fun intercept(chain: InterceptorChain): HttpResponse?
}

class InterceptorChain(private val chain: Interceptor.Chain) {
    /**
     * Runs the request unchanged and wraps OkHttp's reply.
     */
    fun proceed(): HttpResponse = OkHttpResponse(chain.proceed(chain.request()))
}

class ByteArrayRequestBody(private val bytes: ByteArray, private val mediaType: MediaType?) : RequestBody() {
    fun bytes(): ByteArray = bytes
    override fun contentType(): MediaType? = mediaType
    override fun contentLength(): Long = bytes.size.toLong()
    override fun writeTo(sink: BufferedSink) {
        sink.write(bytes)
    }
}

class OkHttpHeaders(private val headers: okhttp3.Headers) : HttpHeaders {
    override fun get(name: String): String? = headers[name]
    override fun toString(): String = headers.toString()
}

/** Appends a signature of [query] (RSA-SHA256 by the "/main/net/http" service) to the URL. */
fun sign(url: String, query: String?): String {
    val signature = http().signWithAlgorithm("RSA-SHA256", query.orEmpty())
    // For example, query "a=1" gives url?a=1&sign=... A null or empty query gives only the sign
    // param, and the signature is then taken over "".
    return appendQuery(url, listOfNotNull(query?.takeIf { it.isNotEmpty() }, "sign=${signature.encodeValue()}").joinToString("&"))
}
