/*
 * Adapts an OkHttp Response to HttpResponse. Each wrapper is created on first access and then
 * reused, so repeated reads return the same objects.
 */
package com.torbedor.app.net

import com.torbedor.app.net.api.HttpBody
import com.torbedor.app.net.api.HttpHeaders
import com.torbedor.app.net.api.HttpRequest
import com.torbedor.app.net.api.HttpResponse
import okhttp3.Response

class OkHttpResponse(val response: Response) : HttpResponse {

    private val lazyRequest by lazy { OkHttpRequest(response.request) }
    private val lazyHeaders by lazy { OkHttpHeaders(response.headers) }
    /**
     * The body wrapper also receives the originating request.
     */
    private val lazyBody by lazy { OkHttpBody(response.request, response.body) }
    private val lazyCode by lazy { response.code }

    override val code: Int
        get() = lazyCode
    override val headers: HttpHeaders
        get() = lazyHeaders
    override val body: HttpBody
        get() = lazyBody
    override val request: HttpRequest
        get() = lazyRequest

}
