/*
 * Provides a ViewModel base whose two suspend helpers send an HTTP request through httpClient,
 * reject status codes of 400 or more through ErrorResponses.httpError, read the body as text and
 * hand it to GenericResult for conversion to the reified type T. getDate sends optional params and
 * finishes with toData, while post sends a map body and finishes with toPostData. launch runs such
 * a suspend block in viewModelScope on Dispatchers.IO and passes its outcome to either a success
 * or an error callback, never both.
 */
package com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay.detail

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torbedor.app.net.api.ErrorResponses
import com.torbedor.app.net.api.GenericResult
import com.torbedor.app.net.api.HttpBody
import com.torbedor.app.net.api.HttpParseException
import com.torbedor.app.net.api.HttpResponse
import com.torbedor.app.net.api.HttpResponseException
import com.torbedor.app.net.api.Method
import com.torbedor.app.net.api.httpClient
import com.torbedor.app.net.api.jsonParser
import com.torbedor.app.net.api.setBody
import com.torbedor.app.net.api.setParams
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.InputStream

open class BaseViewModel : ViewModel() {
    val errorLiveData = MutableLiveData<Throwable>()


    /**
     * Inline with a reified T so that T::class.java is known at each call site; the method
     * defaults to GET.
     */
    suspend inline fun <reified T : Any> getDate(url: String, params: Map<String, String>? = null, method: Method = Method.GET): T {
        try {
            val response = httpClient().execute {
                setUrl(url)
                // A null map skips setParams entirely, while an empty map is still passed to it.
                if (params != null) {
                    setParams(params)
                }
                setMethod(method)
            }
            // Statuses of 400 and above fail here before the body is read; for example, 404
            // becomes an httpError whose HttpResponseException has code 404 and message "http code
            // == 404".
            if (response.code >= 400) {
                throw ErrorResponses.httpError(response = response, source = HttpResponseException(
                    response.code, "http code == ${response.code}"
                ))
            }
            // The response is always read as a String first, then wrapped in GenericResult
            val body = when (String::class) {
                HttpResponse::class -> response
                HttpBody::class -> response.body
                String::class -> response.body.string
                ByteArray::class -> response.body.bytes()
                InputStream::class -> response.body.inputStream()
                GenericResult::class -> { // GenericResult不能指定泛型类型，无法解析
                    response.body.string
                    throw ErrorResponses.parseError(
                        response = response, source = HttpParseException(
                            -2, "reified无法保留嵌套范型，必须指定type方可解析数据，或使用httpGeneric函数请求接口"
                        )
                    )
                }
                else -> {
                    jsonParser().fromJson(response.body.string, String::class.java)
                }
            } ?: throw ErrorResponses.parseError(
                response = response, source = HttpParseException(
                    -1, "HttpResponse 解析结果为null"
                )
            )
            // GenericResult gets the raw text plus T's Java class, and toData turns that pair into
            // the returned T.
            return GenericResult<T>(body as String, T::class.java).toData()
        } catch (throwable: Throwable) {
            // Exceptions, including the HTTP and parse errors built above, are rethrown unchanged;
            // only non-Exception Throwables such as JVM Errors are wrapped in an
            // HttpResponseException with code -1 and an empty message, with the original passed as
            // its third argument.
            if (throwable is Exception) {
                throw throwable
            } else {
                throw HttpResponseException(
                    -1, "", throwable
                )
            }
        }
    }

     /**
      * Follows the same flow as getDate, but it always sets a body from postBody after the method,
      * defaults to POST, and builds its result with toPostData instead of toData.
      */
     suspend inline fun <reified T : Any> post(url: String, postBody: Map<String, String>, method: Method = Method.POST): T {
         try {
             val response = httpClient().execute {
                 setUrl(url)
                 setMethod(method)
                 setBody(postBody)
             }
             if (response.code >= 400) {
                 throw ErrorResponses.httpError(response = response, source = HttpResponseException(
                     response.code, "http code == ${response.code}"
                 ))
             }
             // The response is always read as a String first, then wrapped in GenericResult
             val body = when (String::class) {
                 HttpResponse::class -> response
                 HttpBody::class -> response.body
                 String::class -> response.body.string
                 ByteArray::class -> response.body.bytes()
                 InputStream::class -> response.body.inputStream()
                 GenericResult::class -> { // GenericResult不能指定泛型类型，无法解析
                     response.body.string
                     throw ErrorResponses.parseError(
                         response = response, source = HttpParseException(
                             -2, "reified无法保留嵌套范型，必须指定type方可解析数据，或使用httpGeneric函数请求接口"
                         )
                     )
                 }
                 else -> {
                     jsonParser().fromJson(response.body.string, String::class.java)
                 }
             } ?: throw ErrorResponses.parseError(
                 response = response, source = HttpParseException(
                     -1, "HttpResponse 解析结果为null"
                 )
             )

             return GenericResult<T>(body as String, T::class.java).toPostData()
         } catch (throwable: Throwable) {
             if (throwable is Exception) {
                 throw throwable
             } else {
                 throw HttpResponseException(
                     -1, "", throwable
                 )
             }
         }

     }
    /**
     * Both callbacks run inside the IO-dispatched coroutine, not on the main thread. If
     * viewModelScope is cancelled while block is suspended, the resulting CancellationException is
     * also caught and passed to error.
     */
    fun <T> launch(
         block: suspend () -> T, complete: (T) -> Unit, error: (Throwable) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = try {
                block()
            } catch (throwable: Throwable) {
                error(throwable)
                // Ends the coroutine here so that complete is never called after a failure.
                return@launch
            }
            // Called outside the try, so an exception thrown by complete itself is not routed to
            // error; it propagates in viewModelScope instead.
            complete(result)
        }
    }
}
