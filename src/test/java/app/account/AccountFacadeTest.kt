/*
 * Checks that an HTTP request from the app's client carries the signed-in account's fields as
 * query parameters. The test fills the Account singleton, confirms AccountProvider reads the same
 * nickname, points the client at a local MockWebServer through the ireader.server system property,
 * and then inspects the one request the server receives.
 */
package app.account

import com.torbedor.app.account.api.AccountProvider
import com.torbedor.app.net.api.baseUrl
import com.torbedor.app.net.api.http
import com.torbedor.app.net.api.httpClient
import com.torbedor.iReader.account.Account
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetAddress

/** The account service facade: the app's requests carry the signed-in account. */
@RunWith(RobolectricTestRunner::class)
class AccountFacadeTest {

    @Test fun requestsCarryTheAccountTheRoutedFacadeReads() = runBlocking {
        // These values come back in the request below: "reader1" as usr and "key1" as kt.
        Account.getInstance().updateFullUserInfo("u1", "key1", "", "reader1", "2", "Nick", "", "", null)
        assertEquals("Nick", AccountProvider.get()!!.getNick())
        val server = MockWebServer().apply { start(InetAddress.getByName("127.0.0.1"), 0) }
        // trimEnd drops the server root's trailing slash, so appending "/q" gives one slash rather
        // than two.
        System.setProperty("ireader.server", server.url("").toString().trimEnd('/'))
        try {
            // Runs after the account and the server property are set, so the parameters it gathers
            // reflect both.
            http().updateUrlParams()
            server.enqueue(MockResponse().setBody("{}"))
            httpClient().execute { setUrl("${http().baseUrl()}/q"); setSkipSigning(true) }
            val url = server.takeRequest().requestUrl!!
            assertEquals("reader1", url.queryParameter("usr"))
            assertEquals("key1", url.queryParameter("kt"))
            // rgt is not one of the account values passed in above, so it comes from the client
            // itself.
            assertEquals("7", url.queryParameter("rgt"))
            // An empty zyeid is left out.
            assertNull(url.queryParameter("zyeid"))
        } finally {
            // Cleared in finally so later tests that read ireader.server don't reach a server that
            // has been shut down.
            System.clearProperty("ireader.server")
            server.shutdown()
        }
    }
}
