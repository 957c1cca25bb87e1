/*
 * Tests the HTTP layer against a local MockWebServer: synchronous execute through the router
 * client, enqueue with callbacks on the main thread, how build and callback errors are reported,
 * retry counts and resumable downloads. plain() sets the URL and turns off common params and
 * signing, so each request carries only what the test adds. The enqueue helper blocks by polling
 * the paused main looper until a callback arrives, because Robolectric runs posted callbacks only
 * when the looper is drained.
 */
package com.torbedor.app.net

import android.os.Looper
import com.torbedor.app.net.api.HttpBuildException
import com.torbedor.app.net.api.HttpCallback
import com.torbedor.app.net.api.HttpException
import com.torbedor.app.net.api.HttpFetcher
import com.torbedor.app.net.api.HttpRequestException
import com.torbedor.app.net.api.HttpResponse
import com.torbedor.app.net.api.HttpResponseException
import com.torbedor.app.net.api.HttpRequestBuilder
import com.torbedor.app.net.api.httpClient
import com.torbedor.app.net.api.setParams
import com.torbedor.router.api.Router
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.InetAddress

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class OkHttpClientTest {
    /**
     * Each test gets a fresh directory for download targets, deleted after the test.
     */
    @get:Rule val tmp = TemporaryFolder()
    private val server = MockWebServer()

    @Before fun setUp() {
        // Port 0 binds any free port on loopback; Router.init registers the services that
        // httpClient() and the fetcher lookup use.
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        Router.init()
    }

    @After fun tearDown() = server.shutdown()

    private fun url(path: String) = server.url(path).toString()

    private fun HttpRequestBuilder.plain(path: String) {
        setUrl(url(path)); setSkipParams(true); setSkipSigning(true)
    }

    /** Runs enqueue and waits on the main looper for its callback. */
    private fun enqueue(config: HttpRequestBuilder.() -> Unit, onSuccess: (HttpResponse) -> Unit = {}): Pair<HttpResponse?, HttpException?> {
        var ok: HttpResponse? = null
        var err: HttpException? = null
        var onMain = false
        OkHttpBuilder().apply(config).enqueue(object : HttpCallback {
            // The response is stored before the caller's lambda runs; in the callback-error case
            // the test expects a throw from that lambda to arrive through onFailure with code -3
            // and the 200 response attached.
            override fun onSuccess(response: HttpResponse) { onMain = Looper.myLooper() == Looper.getMainLooper(); ok = response; onSuccess(response) }
            override fun onFailure(e: HttpException) { onMain = Looper.myLooper() == Looper.getMainLooper(); err = e }
        })
        val end = System.currentTimeMillis() + 10_000
        while (ok == null && err == null && System.currentTimeMillis() < end) {
            Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue("callback on main thread", onMain)
        return ok to err
    }

    @Test fun requestThroughRouterClientSendsQueryAndReadsBody() = runBlocking {
        server.enqueue(MockResponse().setBody("hello"))
        val response = httpClient().execute { plain("/a"); setParams(mapOf("b" to "x y", "a" to "1")) }
        assertEquals(200, response.code)
        assertEquals("hello", response.body.string)
        val recorded = server.takeRequest()
        // Params are sorted by key and form-encoded: {"b": "x y", "a": "1"} goes out as a=1&b=x+y.
        assertEquals("/a?a=1&b=x+y", recorded.path)
        assertEquals("GET", recorded.method)
    }

    @Test fun enqueueCallsBackOnMainThreadAndPostsForm() {
        server.enqueue(MockResponse().setBody("ok"))
        // A form body turns the request into a POST whose body is the url-encoded pairs, here k=v.
        val (ok, _) = enqueue({ plain("/f"); setFormBody(mapOf("k" to "v")) })
        assertEquals("ok", ok!!.body.string)
        val recorded = server.takeRequest()
        assertEquals("POST", recorded.method)
        assertEquals("k=v", recorded.body.readUtf8())
    }

    @Test fun enqueueReportsBuildErrorAndCallbackError() {
        // With no URL the builder fails before any network call (HttpBuildException); a malformed
        // URL fails as an HttpRequestException.
        val (_, noUrl) = enqueue({ setSkipParams(true) })
        assertTrue(noUrl is HttpBuildException)
        val (_, badUrl) = enqueue({ setUrl("not a url"); setSkipParams(true); setSkipSigning(true) })
        assertTrue(badUrl is HttpRequestException)

        server.enqueue(MockResponse().setBody("ok"))
        val (_, thrown) = enqueue({ plain("/g") }) { throw IllegalStateException("boom") }
        assertEquals(-3, thrown!!.code)
        assertEquals(200, thrown.response!!.code)
    }

    @Test fun retriesThreeTimesThenFails() {
        repeat(2) { server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)) }
        server.enqueue(MockResponse().setBody("third"))
        // Two dropped connections and then a reply take three requests in all, and the third body
        // is returned.
        assertEquals("third", OkHttpBuilder().apply { plain("/r") }.request().body.string)
        assertEquals(3, server.requestCount)

        // Pooled connections are evicted so the next round starts from fresh sockets and each
        // dropped attempt counts as one request.
        OkHttpBuilder.getConnectionPool().evictAll()
        repeat(4) { server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)) }
        server.enqueue(MockResponse().setBody("too late"))
        val e = runCatching { OkHttpBuilder().apply { plain("/r") }.request() }.exceptionOrNull()
        assertTrue(e is HttpRequestException)
        // Four dropped attempts end in failure, so the count rises from 3 to 7 and the queued "too
        // late" reply is never served.
        assertEquals(7, server.requestCount)
    }

    @Test fun downloadResumesWithRangeAndRejectsErrorCodes() = runBlocking {
        val fetcher = Router.getService(HttpFetcher::class, "/main/net/fetcher")!!
        val file = tmp.root.resolve("book.txt")
        // A partial file named after the target plus ".download" holds 4 bytes, so the resumed
        // request must ask for bytes=4-.
        java.io.File("$file.download").writeText("0123")
        server.enqueue(MockResponse().setResponseCode(206).setBody(Buffer().writeUtf8("456789")))
        var last = 0L to 0L
        fetcher.download(file, true, { c, t -> last = c to t }) { plain("/d") }
        assertEquals("bytes=4-", server.takeRequest().getHeader("Range"))
        assertEquals("0123456789", file.readText())
        // Progress ends at 10 of 10: the 4 bytes already on disk plus the 6 received; the partial
        // file is gone once the target is complete.
        assertEquals(10L to 10L, last)
        assertFalse(java.io.File("$file.download").exists())

        server.enqueue(MockResponse().setResponseCode(404))
        val other = tmp.root.resolve("other.txt")
        // A 404 raises HttpResponseException carrying the code and leaves no target file behind.
        val e = runCatching { fetcher.download(other, true, null) { plain("/d") } }.exceptionOrNull()
        assertEquals(404, (e as HttpResponseException).code)
        assertFalse(other.exists())
    }
}
