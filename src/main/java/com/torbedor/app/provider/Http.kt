/*
 * Builds and signs request parameters and parses responses for IHttp. Three parameter sources fill
 * one shared map under a lock, and its query string is cached; signUrl and getParam read that map
 * under the same lock. Signatures come from JNISecurity, Base64 encoded without line wraps, and
 * parsing picks org.json, the raw string or Gson by target type.
 */
package com.torbedor.app.provider

import android.util.Base64
import appinfo.AppInfoProvider
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.torbedor.app.AppConfig
import com.torbedor.app.account.api.AccountProvider
import com.torbedor.app.net.sign
import com.torbedor.app.net.toQueryString
import com.torbedor.app.net.api.HttpParseException
import com.torbedor.app.net.api.HttpSignOptions
import com.torbedor.app.net.api.HttpSignResult
import com.torbedor.app.net.api.IHttp
import com.torbedor.security.JNISecurity
import org.json.JSONArray
import org.json.JSONObject
import urlparams.UrlParamsProvider
import java.lang.reflect.Type
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

internal object Http : IHttp {

    private val gson: Gson

    init {
        val builder = GsonBuilder()
        gson = builder.create()
    }

    private val urlParams: MutableMap<String, String> = LinkedHashMap()


    private fun encodeWithEdition(s: String, edition: JNISecurity.EDITION): String =
        Base64.encodeToString(
            JNISecurity.signEdition(edition, s.toByteArray()),
            Base64.NO_WRAP
        )

    // The product id is queried, but every product signs with the DEJIAN edition.
    private fun getEditionByProduct() = when (AppInfoProvider.get().getProductId()) {
        else -> JNISecurity.EDITION.DEJIAN
    }

    /**
     * Query form of urlParams, rebuilt on each refresh; signUrl uses it when no extra params are
     * given.
     */
    private var signedParamsString: String? = null

    private val lock = ReentrantLock()

    /**
     * Clears and refills the map and recomputes the cached string while holding the lock, so
     * readers never see a half-filled map.
     */
    private fun updateParams(update: (MutableMap<String, String>) -> Unit) {
        lock.withLock {
            urlParams.clear()
            update(urlParams)
            signedParamsString = toUrlQuery(urlParams)
        }
    }

    /**
     * Must stay below the lock and field declarations, since initializers run in source order and
     * the refresh needs them set.
     */
    init {
        updateUrlParams()
    }

    override fun notifyUrlParams() {
        // The app info source fills last, so its keys replace any same-named keys the earlier
        // sources wrote.
        updateParams { params ->
            UrlParamsProvider.get().fillParams(params)
            AccountProvider.get()?.appendParams(params)
            AppInfoProvider.get().fillParams(params)
        }
    }

    override fun updateUrlParams() {
        updateParams { params ->
            UrlParamsProvider.get().fillParams(params)
            AccountProvider.get()?.appendParams(params)
            AppInfoProvider.get().fillParams(params)
        }
    }

    override fun convertParamsToUrl(
        map: Map<String, String>?,
        sortKeys: Boolean,
        encode: Boolean
    ): String? =
        map.toQueryString()

    override fun toUrlQuery(map: Map<String, String>?): String? =
        map.toQueryString()


    /**
     * Only RSA-SHA256 yields a signature; any other name, or a failure in signing, returns an
     * empty string.
     */
    override fun signWithAlgorithm(alg: String, origin: String): String = runCatching {
        val edition = getEditionByProduct()
        when (alg) {
            "RSA-SHA256" -> encodeWithEdition(origin, edition)
            else -> ""
        }
    }.getOrNull().orEmpty()

    override fun signRequest(options: HttpSignOptions): HttpSignResult {
        val signSrc = options.getSignContent().toByteArray()
        // Any product id other than 1 signs in plain mode; a timestamp that isn't a number is
        // passed as 0.
        val isPlain = AppInfoProvider.get().getProductId() != 1
        val secHeader = mutableMapOf<String, String>()
        val origin  = options.getTimestamp().toLongOrNull() ?: 0L
        val result = JNISecurity.signRequest(isPlain, signSrc, origin, secHeader)
        val sign = Base64.encodeToString(result, Base64.NO_WRAP);
        val sigVer = secHeader["X-SIG-Ver"]
        val sigSec = secHeader["X-SIG-Sec"]
        // A header the native call didn't fill becomes the text null via toString.
        return HttpSignResult(sign, sigVer.toString(), sigSec.toString())
    }

    override fun signUrl(
        url: String?,
        params: MutableMap<String, String>?
    ): String? {

        // Falls back to the unsigned url when the lock can't be taken within 10 seconds.
        if (!lock.tryLock(10, TimeUnit.SECONDS)) {
            return url
        }

        try {
            var sortStr: String? = signedParamsString
            if (params != null) {
                // The caller's map is changed: the shared parameters are added, replacing its own
                // values under the same keys.
                params.putAll(urlParams)
                sortStr = params.toQueryString()
            }
            val signStr = if (url != null) sign(url, sortStr) else null
            return signStr
        } finally {
            lock.unlock()
        }
    }

    override fun getParam(key: String): String? = lock.withLock { urlParams[key] }

    override fun getBaseUrl(host: IHttp.Host): String =
        when (host) {
            else -> {
                // Every host maps the same way: product 3 uses the DJ base, any other the default.
                if (AppInfoProvider.get().getProductId() == 3) AppConfig.BASE_DJ_URL else AppConfig.BASE_URL
            }
        }

    /**
     * Null input gives null; JSONObject, JSONArray and String targets skip Gson, and any exception
     * becomes HttpParseException with code -1.
     */
    @Throws(HttpParseException::class)
    override fun <T> parseResponse(s: String?, type: Type): T? =
        if (s == null) null
        else
            try {
                @Suppress("UNCHECKED_CAST")
                when {
                    type == JSONObject::class.java -> JSONObject(s)
                    type == JSONArray::class.java -> JSONArray(s)
                    type == String::class.java -> s

                    else -> gson.fromJson<T>(s, type)
                } as T
            } catch (e: Exception) {
                throw HttpParseException(-1, "Gson 解析数据异常", e)
            }
}
