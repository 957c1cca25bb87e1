/*
 * Checks the common query params added to every request, that device ids join them only after the
 * privacy agreement, and that the tech-trace blacklist is fetched from the same host. The
 * ireader.server system property points the main host at a local MockWebServer and is cleared in
 * finally so later tests see the default. The blacklist is applied asynchronously, so the test
 * polls the filter.
 */
package com.torbedor.app.provider

import android.app.Application
import android.provider.Settings
import com.torbedor.app.net.api.IHttp
import com.torbedor.app.net.api.baseUrl
import com.torbedor.app.net.api.http
import com.torbedor.app.net.api.httpClient
import com.torbedor.router.api.Router
import com.vellelor.iReader.ui.activity.PrivacyHelper
import deviceinfo.DeviceInfo
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.InetAddress

@RunWith(RobolectricTestRunner::class)
class HttpProvidersTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test fun requestsCarryCommonParamsAndDeviceIdsWaitForConsent() = runBlocking {
        // A known ANDROID_ID lets the test check p31 once consent is given.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2")
        val server = MockWebServer().apply { start(InetAddress.getByName("127.0.0.1"), 0) }
        // The trailing slash is trimmed so appending "/q" gives a single slash.
        System.setProperty("ireader.server", server.url("").toString().trimEnd('/'))
        try {
            server.enqueue(MockResponse().setBody("{}"))
            httpClient().execute { setUrl("${http().baseUrl()}/q"); setSkipSigning(true) }
            val url = server.takeRequest().requestUrl!!
            assertEquals("/q", url.encodedPath)
            assertEquals("136001", url.queryParameter("p2"))
            assertEquals("10", url.queryParameter("pc"))
            assertTrue(url.queryParameter("p1")!!.length > 13)
            // Before the agreement is saved, p31 is left out of the request entirely.
            assertEquals(null, url.queryParameter("p31"))

            val device = Router.getService(DeviceInfo::class, "/main/device/device/")!!
            PrivacyHelper.saveAgreement()
            val params = mutableMapOf<String, String>()
            // After saveAgreement, fillParams includes p31 from ANDROID_ID, and p1 matches the
            // value sent earlier, so it stays stable across calls.
            device.fillParams(params)
            assertEquals("a1b2", params["p31"])
            assertEquals("__", device.getEmptyDeviceId(false))
            assertEquals(url.queryParameter("p1"), params["p1"])
            // No param may carry the literal text "null" when a value is missing.
            assertFalse(params.values.any { it == "null" })
            assertEquals(server.url("").toString().trimEnd('/'), http().getBaseUrl(IHttp.Host.MAIN))

            // The tech-trace blacklist is fetched from the same server.
            server.enqueue(MockResponse().setBody("{\"code\":0,\"body\":{\"did_init\":0}}"))
            com.torbedor.app.tech.trace.TechTraceFilter.updateBlacklist()
            assertEquals("/api/tech_trace/blacklist", server.takeRequest().requestUrl!!.encodedPath)
            // Polls every 20 ms for up to 5 s until the fetched did_init rate of 0 makes the
            // filter drop DidInitTrace.
            val end = System.currentTimeMillis() + 5_000
            while (!com.torbedor.app.tech.trace.TechTraceFilter.shouldFilter(com.torbedor.app.did.provider.DidInitTrace("k", 1)) && System.currentTimeMillis() < end) Thread.sleep(20)
            assertTrue(com.torbedor.app.tech.trace.TechTraceFilter.shouldFilter(com.torbedor.app.did.provider.DidInitTrace("k", 1)))
        } finally {
            System.clearProperty("ireader.server")
            server.shutdown()
        }
    }
}
