package com.torbedor.app.net.api

/** Both run on the main thread. */
interface HttpCallback {
    fun onSuccess(response: HttpResponse)
    fun onFailure(e: HttpException)
}
