package com.torbedor.app.net.api

import java.io.File

interface HttpFetcher {
    suspend fun request(block: (HttpRequestBuilder) -> Unit): HttpResponse

    /** Downloads into [file]; with [resume] a partial download goes on with a Range request. */
    suspend fun download(
        file: File,
        resume: Boolean = true,
        callback: ((Long, Long) -> Unit)? = null,
        configure: HttpRequestBuilder.() -> Unit
    ): File
}
