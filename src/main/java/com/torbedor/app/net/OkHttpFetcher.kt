/*
 * Performs HTTP calls through OkHttpBuilder, exposed as a router service in the "net" module.
 * request lets the caller configure a fresh builder and suspends for the response, passing the
 * caller's Job. download streams the body into a sibling ".download" file, optionally resuming
 * from that file's length, then moves it over the target with replaceFile. A status of 400 or
 * above, and any write failure, become HttpResponseException with the response attached, while
 * cancellation propagates unchanged.
 */
package com.torbedor.app.net

import com.torbedor.app.net.api.ErrorResponses
import com.torbedor.app.net.api.HttpException
import com.torbedor.app.net.api.HttpFetcher
import com.torbedor.app.net.api.HttpRequestBuilder
import com.torbedor.app.net.api.HttpResponse
import com.torbedor.app.net.api.HttpResponseException
import com.torbedor.router.annotation.Module
import com.torbedor.router.annotation.Route
import com.torbedor.router.api.RouterService
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import java.io.File
import kotlin.coroutines.coroutineContext

@Module("net")
@Route(path = "/main/net/fetcher")
open class OkHttpFetcher : HttpFetcher, RouterService {

    @Throws(HttpException::class)
    override suspend fun request(block: (HttpRequestBuilder) -> Unit): HttpResponse {
        val builder = OkHttpBuilder()
        block(builder)
        return builder.suspendRequest(coroutineContext[Job])
    }

    @Throws(HttpException::class)
    override suspend fun download(
        file: File,
        resume: Boolean,
        callback: ((Long, Long) -> Unit)?,
        configure: HttpRequestBuilder.() -> Unit
    ): File {
        // Captured outside withContext so the progress check tests the caller's Job, not the IO
        // block's child job.
        val job = coroutineContext[Job]
        val tempFile = File("${file}.download")
        // Resumes only if a partial file exists. For example, a 1000-byte temp file sends "Range:
        // bytes=1000-".
        val useRange = resume && tempFile.exists()
        val builder = OkHttpBuilder()
        if (useRange) {
            tempFile.length().let { length ->
                builder.addHeader("Range", "bytes=${length}-")
            }
        }
        // Runs after the Range header is added, so caller configuration is applied on top of it.
        configure(builder)
        val response = builder.suspendRequest(job)
        if (response.code >= 400) {
            throw ErrorResponses.attachResponse(
                HttpResponseException(response.code, "http code == ${response.code}"),
                response
            )
        }
        try {
            withContext(Dispatchers.IO) {
                writeResponse(
                    response,
                    tempFile
                ) { current, total ->
                    // 下载过程中任务被取消时中断写入
                    job?.ensureActive()
                    callback?.invoke(current, total)
                }
            }
        } catch (e: CancellationException) {
            // Rethrown as-is, including from ensureActive in the progress callback, so
            // cancellation is not reported as a download error.
            throw e
        } catch (e: Exception) {
            throw ErrorResponses.attachResponse(
                HttpResponseException(response.code, "下载异常", e),
                response
            )
        }
        // Reached only after a complete write. On any failure above, the temp file is not deleted
        // here.
        replaceFile(tempFile, file)
        return file
    }
}
