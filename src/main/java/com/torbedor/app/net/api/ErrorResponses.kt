package com.torbedor.app.net.api

/** Ties a response to the exception raised for it, so callers can read its code and request. */
object ErrorResponses {
    @JvmStatic
    fun <E : HttpException> attachResponse(e: E, response: HttpResponse): E = e.also { it.response = response }

    fun wrapResponseError(e: HttpResponseException, response: HttpResponse) = attachResponse(e, response)

    fun wrapParseError(e: HttpParseException, response: HttpResponse) = attachResponse(e, response)

    fun httpError(response: HttpResponse, source: HttpResponseException) = attachResponse(source, response)

    fun parseError(response: HttpResponse, source: HttpParseException) = attachResponse(source, response)
}
