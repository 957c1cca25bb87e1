package com.torbedor.app.net.api

open class HttpException(val code: Int, message: String?, cause: Throwable? = null) : Exception(message, cause) {
    var response: HttpResponse? = null
    private var httpRequest: HttpRequest? = null

    val request: HttpRequest? get() = httpRequest ?: response?.request

    fun setRequest(request: HttpRequest) {
        httpRequest = request
    }
}

/** The request failed before a response came (network error, cancel). */
class HttpRequestException(cause: Throwable) : HttpException(-1, cause.message, cause)

/** No request could be built from the builder's settings. */
class HttpBuildException(message: String) : HttpException(-1, message)

class HttpResponseException(code: Int, message: String?, cause: Throwable? = null) : HttpException(code, message, cause)

class HttpParseException(code: Int, message: String?, cause: Throwable? = null) : HttpException(code, message, cause)

fun HttpException.toHttpException(response: HttpResponse): HttpException = ErrorResponses.attachResponse(this, response)
