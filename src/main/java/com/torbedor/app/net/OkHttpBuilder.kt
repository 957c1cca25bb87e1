/*
 * Collects request settings through chained setters, then turns them into one OkHttp Call:
 * buildCall resolves the method from the fields that are set, builds the URL with its query
 * string, the body and the headers, and tags the request with this builder, a counter id and an
 * optional Job. The call runs blocking through request(), on the IO dispatcher through
 * suspendRequest(), or in a GlobalScope coroutine through enqueue(), which reports to a callback
 * on the main dispatcher. Every instance shares the companion's client and connection pool, and a
 * builder with custom timeouts gets a client derived from that client. Building also fills the
 * builder's own maps with common params.
 */
package com.torbedor.app.net

import android.util.Log
import com.bytedance.apm.agent.instrumentation.OkHttp3Instrumentation
import com.torbedor.app.net.api.HttpBuildException
import com.torbedor.app.net.api.HttpCallback
import com.torbedor.app.net.api.HttpException
import com.torbedor.app.net.api.HttpParseException
import com.torbedor.app.net.api.HttpRequestBuilder
import com.torbedor.app.net.api.HttpRequestException
import com.torbedor.app.net.api.HttpResponse
import com.torbedor.app.net.api.Method
import com.torbedor.app.net.api.toHttpException
import com.torbedor.router.annotation.Module
import com.torbedor.router.annotation.Route
import com.torbedor.router.api.RouterApi

import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.SocketException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.Call
import okhttp3.ConnectionPool
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

/**
 * @Descrip okhttp的request构造器
 */
@Module("net")
@Route(path = "/main/net/builder")
class OkHttpBuilder : HttpRequestBuilder, RouterApi {

    // 请求地址（必须）
    private var url: String? = null

    // 请求方法（可选）
    private var method: Method? = null

    // get请求参数
    private var queryParams: MutableMap<String, String?>? = null

    // 头部请求参数
    private var headers: MutableMap<String, String?>? = null

    // post请求参数
    private var formParams: MutableMap<String, String?>? = null

    // 要上传的单个文件
    private var file: File? = null

    // 要上传多个文件
    private var files: Map<String, File>? = null

    // MediaType
    private var contentType: String = "application/x-www-form-urlencoded"

    // false就是走签名，请求前进行签名，不然就不签名
    private var skipSigning = false

    // false就是添加公参（无论何种请求）,不然就不添加公参
    private var skipCommonParams = false

    // 下面是特殊设置的项目
    private var customTimeout = false
    /**
     * A timeout of 0 means not set; buildClient applies a timeout only when customTimeout is true
     * and that value is positive.
     */
    private var connectTimeoutSec: Long = 0L
    private var readTimeoutSec: Long = 0L
    private var writeTimeoutSec: Long = 0L

    /**
     * 添加一个header请求头
     * @param key 键
     * @param value 值
     */
    override fun addHeader(key: String, value: String?): OkHttpBuilder {
        // The map is created lazily; a null value is stored here but buildHeaders skips it, so
        // that header is never sent.
        if (headers == null) {
            headers = mutableMapOf()
        }
        // A repeated key replaces the earlier value.
        headers!![key] = value
        return this
    }

    /**
     * 添加多个header请求头
     * @param headers 多个header
     */
    override fun addHeaders(headers: Map<String, String>): OkHttpBuilder {
        if (this.headers == null) {
            this.headers = mutableMapOf()
        }
        // putAll lets the incoming values overwrite headers already set under the same key.
        this.headers!!.putAll(headers)
        return this
    }

    /**
     * 添加公共参数
     * @param params 添加公共参数的集合
     * @param containBody 公共参数是否需要添加到body属性对应的参数里面去
     */
    fun appendCommonParams(params: MutableMap<String, String?>, containBody: Boolean) {
        // When HttpConfig.config() returns null nothing is added; otherwise params is changed in
        // place.
        val config = HttpConfig.config()
        config?.addCommonParams(params, containBody)
    }

    /**
     * 设置链接超时时间
     */
    override fun connectTimeout(sec: Long): OkHttpBuilder {
        // Values of 0 or less are ignored and do not set customTimeout, so connectTimeout(0) keeps
        // the shared client.
        if (sec > 0) {
            connectTimeoutSec = sec
            customTimeout = true
        }
        return this
    }

    /**
     * 是否跳过参数配置
     */
    override fun setSkipParams(skipParams: Boolean): OkHttpBuilder {
        // When true, buildUrl, buildHeaders and buildRequestBody all leave out the common params.
        this.skipCommonParams = skipParams
        return this
    }

    /**
     * 是否跳过签名
     */
    override fun setSkipSigning(skipSigning: Boolean): OkHttpBuilder {
        // Only buildHeaders checks this, and only when contentType is form-urlencoded.
        this.skipSigning = skipSigning
        return this
    }

    /**
     * 设置读取超时时间
     */
    override fun readTimeout(sec: Long): OkHttpBuilder {
        if (sec > 0) {
            readTimeoutSec = sec
            customTimeout = true
        }
        return this
    }

    /**
     * 设置文件
     */
    override fun setFile(file: File?, contentType: String): OkHttpBuilder {
        // A non-null file takes precedence over form params and files in buildRequestBody;
        // contentType is replaced even when file is null.
        this.file = file
        this.contentType = contentType
        return this
    }

    /**
     * 设置多个文件
     */
    override fun setFiles(files: Map<String, File>, contentType: String): OkHttpBuilder {
        // The files are sent only when contentType parses to MultipartBody.FORM; a non-empty map
        // also makes the inferred method POST.
        this.files = files
        this.contentType = contentType
        return this
    }

    /**
     * 设置请求方法
     */
    override fun setMethod(method: Method): OkHttpBuilder {
        // An explicit method overrides the inference in resolveMethod.
        this.method = method
        return this
    }

    /**
     * 添加请求的参数
     */
    override fun addQueryParams(params: MutableMap<String, String>): OkHttpBuilder {
        // Calls merge, and a later value for the same key wins.
        if (queryParams == null) {
            queryParams = mutableMapOf()
        }
        queryParams!!.putAll(params)
        return this
    }

    /**
     * 设置post请求的参数
     */
    override fun setFormBody(postBody: Map<String, String>, contentType: String): OkHttpBuilder {
        // Any call, even with an empty map, makes formParams non-null, so the method then defaults
        // to POST.
        if (formParams == null) {
            formParams = mutableMapOf()
        }
        formParams!!.putAll(postBody)
        this.contentType = contentType
        return this
    }

    /**
     * 设置请求的url
     */
    override fun setUrl(url: String): OkHttpBuilder {
        // Required: buildUrl throws HttpBuildException when no url was set.
        this.url = url
        return this
    }

    /**
     * 签名url/params
     */
    fun signRequest(url: String, queryParams: Map<String, String?>?, builder: HttpRequestBuilder) {
        // This builder is passed along so the config can change the request through the
        // HttpRequestBuilder methods.
        val config = HttpConfig.config()
        config?.signRequest(url, queryParams, builder)
    }

    /**
     * 协程调用
     * @param job 协程job
     */
    suspend fun suspendRequest(job: Job? = null): HttpResponse {
        // buildCall can throw IllegalArgumentException, for example from toMediaType on an
        // unparsable content type; here it is wrapped as HttpRequestException.
        val call = try {
            buildCall(job)
        } catch (e: IllegalArgumentException) {
            throw HttpRequestException(e)
        }
        // Keeps the response so it can be closed if cancellation arrives after execute returned
        // but before this method returns.
        var received: Response? = null
        try {
            // execute blocks, so it runs on the IO dispatcher, not on the caller's thread.
            val response = withContext(Dispatchers.IO) {
                call.execute().also { received = it }
            }
            return OkHttpResponse(response)
        } catch (e: CancellationException) {
            // Cancellation is rethrown unchanged after the response is closed, so the coroutine
            // still ends as cancelled.
            received?.close()
            throw e
        } catch (e: Exception) {
            // HttpException passes through as is; any other exception is wrapped with the OkHttp
            // request attached.
            if (e is HttpException) {
                throw e
            } else {
                val httpRequestException = HttpRequestException(e)
                httpRequestException.setRequest(OkHttpRequest(call.request()))
                throw httpRequestException
            }
        }
    }

    /**
     * 写入超时
     */
    override fun writeTimeout(sec: Long): OkHttpBuilder {
        // As with the other timeouts, values of 0 or less are ignored.
        if (sec > 0) {
            writeTimeoutSec = sec
            customTimeout = true
        }
        return this
    }

    /**
     * 异步请求
     * @param callback 请求回调
     */
    override fun enqueue(callback: HttpCallback?): Job {
        // The job is not bound to any lifecycle; the returned Job is the handle for cancelling it.
        return GlobalScope.launch(Dispatchers.IO) {
            try {
                // The launched Job is stored as a request tag, where getJob can read it back.
                val response = suspendRequest(job = coroutineContext[Job])
                callback?.let {
                    withContext(Dispatchers.Main) {
                        try {
                            // If onSuccess throws, the callback gets onFailure with code -3 and
                            // the same response.
                            callback.onSuccess(response)
                        } catch (e: Exception) {
                            callback.onFailure(HttpParseException(-3, "网络请求成功，但在 onSuccess内部 抛出异常了", e).toHttpException(response))
                        }
                    }
                }
            } catch (e: HttpException) {
                // suspendRequest turns every failure except cancellation into an HttpException, so
                // errors arrive here; after cancellation neither callback runs.
                callback?.let {
                    withContext(Dispatchers.Main) {
                        callback.onFailure(e)
                    }
                }
            }
        }
    }

    /**
     * 同步请求
     */
    override fun request(): HttpResponse {
        // Unlike suspendRequest, an exception from buildCall leaves here unwrapped.
        val call = buildCall(null)
        try {
            // Runs on the caller's thread; only an IOException is wrapped, with the request
            // attached.
            return OkHttpResponse(call.execute())
        } catch (e: IOException) {
            val httpRequestException = HttpRequestException(e)
            httpRequestException.setRequest(OkHttpRequest(call.request()))
            throw httpRequestException
        }
    }

    /**
     * The order of evaluation is buildClient, then buildUrl, then applyMethod with its body, then
     * buildHeaders, so the body is built before signing and header params run.
     */
    private fun buildCall(job: Job?): Call {
        return buildClient(this).newCall(
            applyMethod(Request.Builder().url(buildUrl(this)), this)
                .headers(buildHeaders(this))
                .tag(HttpRequestBuilder::class.java, this)
                .tag(Int::class.javaObjectType, requestIdCounter.incrementAndGet())
                .tag(Job::class.java, job)
                .build()
        )
    }

    companion object {
        /**
         * The first request gets id 1; getRequestId returns 0 for requests without this tag.
         */
        private val requestIdCounter = AtomicInteger(0)

        /**
         * Keeps up to 15 idle connections for 5 minutes, shared by all builders; retryInterceptor
         * empties it after a SocketException.
         */
        private val connectionPool = ConnectionPool(15, 5, TimeUnit.MINUTES)

        /**
         * Built once, on first use of the companion, so the HttpConfig values read here are fixed
         * from then on. Without a config the timeouts are 10, 30 and 30 seconds. OkHttp's own
         * retry is off because retryInterceptor retries instead.
         */
        private val httpClient: OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(HttpConfig.config()?.connectTimeout ?: 10L, TimeUnit.SECONDS)
            .readTimeout(HttpConfig.config()?.readTimeout ?: 30L, TimeUnit.SECONDS)
            .writeTimeout(HttpConfig.config()?.writeTimeout ?: 30L, TimeUnit.SECONDS)
            .retryOnConnectionFailure(false)
            .dns(object : okhttp3.Dns { override fun lookup(hostname: String) = resolveHosts(hostname) })
            .connectionPool(connectionPool)
            .addInterceptor { chain -> retryInterceptor(chain) }
            .addNetworkInterceptor { chain -> networkInterceptor(chain) }
            .apply {
                // The custom SSL factory is set only when SslConfig supplies one.
                SslConfig.socketFactory()?.let { factory ->
                    sslSocketFactory(factory, HostnameVerifierHolder.trustManager)
                }
            }
            .apply {
                // These interceptors are added after retryInterceptor and so run inside it, again
                // on each retry.
                HttpConfig.appInterceptors().forEach { interceptor ->
                    addInterceptor { chain -> customInterceptor(interceptor, chain) }
                }
            }
            .eventListenerFactory(NetEventListeners.factory)
            .apply { (HttpConfig.config()?.clientConfigurer ?: {})(this) }
            .let { builder ->
                if (builder is OkHttpClient.Builder) OkHttp3Instrumentation.build(builder) else builder.build()
            }

        /**
         * 获取当前OkHttp内部的连接池
         */
        fun getConnectionPool() = connectionPool

        /**
         * 获取请求的id
         */
        fun Request.getRequestId(): Int {
            // Returns 0 for requests that did not come through buildCall.
            return tag(Int::class.javaObjectType) ?: 0
        }

        /**
         * 获取协程的Job对象
         */
        fun Request.getJob(): Job? {
            return tag(Job::class.java)
        }

        /**
         * An empty value stands for not yet computed: the first read fills it from
         * defaultUserAgent, and setting "" makes the next read compute it again.
         */
        var userAgent: String = ""
            get() {
                if (field.isEmpty()) {
                    field = defaultUserAgent()
                }
                return field
            }

        private fun buildHeaders(builder: OkHttpBuilder): Headers {
            // Common params and signing apply only to form-urlencoded requests; the case of the
            // type is ignored.
            if ("application/x-www-form-urlencoded".equals(builder.contentType, true)) {
                // With the flag on, common params go into the headers; with it off, buildUrl and
                // buildRequestBody put them in the query or body.
                if (HttpConfig.isCommonParamsEnabled()) {
                    if (!builder.skipCommonParams) {
                        if (builder.headers == null) {
                            builder.headers = mutableMapOf()
                        }
                        builder.appendCommonParams(builder.headers!!, false)
                    }
                }
                // The headers map is created before signing so that it exists for the config.
                if (!builder.skipSigning) {
                    if (builder.headers == null) {
                        builder.headers = mutableMapOf()
                    }
                    // Signing calls buildUrl again and passes formParams, not queryParams.
                    builder.signRequest(buildUrl(builder), builder.formParams, builder)
                }
            }
            // User-Agent is added first; Headers.Builder.add appends, so a User-Agent set by the
            // caller is sent as a second value, not a replacement.
            return Headers.Builder().apply {
                add("User-Agent", userAgent)
            }.apply {
                builder.headers?.forEach { entry ->
                    entry.value?.also {
                        add(entry.key, it)
                    }
                }
            }.build()
        }


        /**
         * newBuilder keeps the shared pool and interceptors; for example, readTimeout(60) alone
         * gives 10, 60 and 30 seconds when config is null.
         */
        private fun buildClient(builder: OkHttpBuilder): OkHttpClient {
            return if (builder.customTimeout) {
                httpClient.newBuilder().apply {
                    if (builder.connectTimeoutSec > 0) {
                        connectTimeout(builder.connectTimeoutSec, TimeUnit.SECONDS)
                    }
                    if (builder.readTimeoutSec > 0) {
                        readTimeout(builder.readTimeoutSec, TimeUnit.SECONDS)
                    }
                    if (builder.writeTimeoutSec > 0) {
                        writeTimeout(builder.writeTimeoutSec, TimeUnit.SECONDS)
                    }
                }.let { builder ->
                    if (builder is OkHttpClient.Builder) {
                        OkHttp3Instrumentation.build(builder)
                    } else {
                        builder.build()
                    }
                }
            } else {
                httpClient
            }

        }


        /**
         * 获取方法
         */
        private fun resolveMethod(builder: OkHttpBuilder): Method {
            // POST is inferred when formParams is non-null, file is set or files is non-empty, so
            // an empty files map alone stays GET.
            return builder.method ?: if (builder.formParams != null || builder.file != null || builder.files?.isNotEmpty() == true) {
                Method.POST
            } else {
                Method.GET
            }
        }

        private fun applyMethod(builder: Request.Builder, httpBuilder: OkHttpBuilder): Request.Builder {
            // Other methods leave the builder unchanged, so OkHttp sends it with its default GET.
            return when (resolveMethod(httpBuilder)) {
                Method.GET -> builder.get()
                Method.POST -> builder.post(buildRequestBody(httpBuilder))
                Method.HEAD -> builder.head()
                else -> builder
            }
        }

        private fun buildRequestBody(builder: OkHttpBuilder): RequestBody {
            // toMediaType throws IllegalArgumentException when contentType cannot be parsed.
            val mediaType = builder.contentType.toMediaType()
            // A file body ignores form params and files.
            if (builder.file != null) {
                return RequestBody.create(mediaType, builder.file!!)
            }
            // Common params go into a POST body only when header mode is off and they are not
            // skipped.
            if (!HttpConfig.isCommonParamsEnabled() && !builder.skipCommonParams) {
                if (resolveMethod(builder) == Method.POST) {
                    if (builder.formParams == null) {
                        builder.formParams = mutableMapOf()
                    }
                    builder.appendCommonParams(builder.formParams!!, true)
                }
            }
            // Only a content type equal to MultipartBody.FORM gets multipart handling.
            if (MultipartBody.FORM == mediaType) {
                return MultipartBody.Builder().setType(mediaType).apply {
                    // The form params, encoded as a query string, become the first part, with no
                    // part headers.
                    val requestBody = ByteArrayRequestBody((buildQueryString(builder.formParams).orEmpty().toByteArray()), mediaType)
                    addPart(requestBody)
                    // Each file becomes a part named by its map key, with the file's name and the
                    // same media type.
                    builder.files?.forEach {
                        it.value?.also { file ->
                            addFormDataPart(it.key, file.name, RequestBody.create(mediaType, file))
                        }
                    }
                }.build()
            }
            // orEmpty yields an empty body when buildQueryString returns null.
            return ByteArrayRequestBody((buildQueryString(builder.formParams).orEmpty().toByteArray()), mediaType)
        }

        /**
         * 获取url
         */
        private fun buildUrl(builder: OkHttpBuilder): String {
            val baseUrl = builder.url ?: throw HttpBuildException("未设置Url呢")
            // Common params are added to the query only for GET, only when header mode is off and
            // not skipped.
            if (!HttpConfig.isCommonParamsEnabled()) {
                if (!builder.skipCommonParams) {
                    if (resolveMethod(builder) == Method.GET) {
                        if (builder.queryParams == null) {
                            builder.queryParams = mutableMapOf()
                        }
                        builder.appendCommonParams(builder.queryParams!!, false)
                    }
                }
            }
            return appendQuery(baseUrl, buildQueryString(builder.queryParams))
        }

        /**
         * 设置dns解析
         */
        private fun resolveHosts(hostname: String): List<InetAddress> {
            // Every DNS lookup of the shared client goes through HttpConfig.
            return HttpConfig.resolveHosts(hostname)
        }

        // 请求失败时最多重试3次，每次间隔300ms，请求被取消则不再重试
        private fun retryInterceptor(chain: Interceptor.Chain): Response {
            // Trace: a failure at retryCount 0, 1 and 2 leads to sleep and retry; a failure at 3
            // is thrown, so there are at most 4 attempts.
            val request = chain.request()
            var retryCount = 0
            var exception: IOException? = null
            while (true) {
                try {
                    // 执行请求
                    val response = chain.proceed(request)
                    return response
                } catch (e: IOException) {
                    exception = e
                    if (HttpConfig.isLogEnabled()) {
                        HttpConfig.log(Log.ERROR, HttpConfig.logTag(), "【${request.getRequestId()}】网络请求失败, 当前重试次数:$retryCount 请求为:$request", e)
                    }
                    // 是否需要强制清空连接池
                    if (e is SocketException) {
                        // Closes the idle connections of the shared pool, which affects the other
                        // requests too.
                        connectionPool.evictAll()
                    }
                    if (retryCount >= 3) {
                        throw e
                    }
                    // A cancelled call stops retrying, and the last exception is thrown after the
                    // loop.
                    if (chain.call().isCanceled()) {
                        break
                    }
                }
                retryCount++
                runCatching {
                    // runCatching swallows an interrupted sleep, and the loop goes on.
                    Thread.sleep(300L)
                }
            }
            // Reached only through the cancel break, so exception is set by then.
            throw exception!!
        }

        /**
         * Passes the request on unchanged.
         */
        private fun networkInterceptor(chain: Interceptor.Chain): Response {
            return chain.proceed(chain.request())
        }

        private fun customInterceptor(interceptor: AppInterceptor, chain: Interceptor.Chain): Response {
            // If the app interceptor returns an OkHttpResponse, its raw response is used; any
            // other result is dropped and the chain goes on with the current request.
            val modelChain = InterceptorChain(chain)
            val intercept = interceptor.intercept(modelChain)
            if (intercept is OkHttpResponse) {
                return intercept.response
            }
            return chain.proceed(chain.request())
        }
    }
}
