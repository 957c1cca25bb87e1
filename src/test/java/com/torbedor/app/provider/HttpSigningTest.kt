/*
 * Checks request signing with a fresh 1024-bit RSA key pair. A signed request carries X-SIG, a
 * SHA256withRSA signature over the full request URL including the common params, plus version,
 * timestamp and seconds headers. BuildInfo.KEY_FIRST and EditionKeysB.DEJIAN_KEY are process-wide
 * mutable fields the test overwrites before each step, and signWithAlgorithm is checked for the
 * supported and an unsupported algorithm.
 */
package com.torbedor.app.provider

import com.torbedor.app.net.api.baseUrl
import com.torbedor.app.net.api.http
import com.torbedor.app.net.api.httpClient
import com.torbedor.security.BuildInfo
import com.torbedor.security.EditionKeysB
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetAddress
import java.security.KeyPairGenerator
import java.security.PublicKey
import java.security.Signature
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class HttpSigningTest {
    /**
     * Base64-decodes the signature and verifies it with SHA256withRSA over the UTF-8 bytes of
     * content.
     */
    private fun verifies(key: PublicKey, content: String, sig: String) = Signature.getInstance("SHA256WithRSA").run {
        initVerify(key); update(content.toByteArray()); verify(Base64.getDecoder().decode(sig))
    }

    @Test fun requestsCarryCommonParamsAndAVerifiableSignature() = runBlocking {
        val pair = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.genKeyPair()
        val server = MockWebServer().apply { start(InetAddress.getByName("127.0.0.1"), 0) }
        System.setProperty("ireader.server", server.url("").toString().trimEnd('/'))
        try {
            // No key yet: signing fails and the request goes out unsigned.
            BuildInfo.KEY_FIRST = byteArrayOf()
            server.enqueue(MockResponse().setBody("{}"))
            httpClient().execute { setUrl("${http().baseUrl()}/s?x=1") }
            assertNull(server.takeRequest().getHeader("X-SIG"))

            // encoded is the PKCS#8 form of the generated private key, so the signer can rebuild
            // it.
            BuildInfo.KEY_FIRST = pair.private.encoded
            server.enqueue(MockResponse().setBody("{}"))
            httpClient().execute { setUrl("${http().baseUrl()}/s?x=1") }
            val req = server.takeRequest()
            val url = req.requestUrl!!
            assertEquals("1", url.queryParameter("x"))
            assertEquals("10", url.queryParameter("pc"))
            assertEquals("136001", url.queryParameter("p2"))
            // The signature covers url.toString(), the final URL after x, pc and p2 are in place,
            // so signing must happen after the common params are added.
            assertTrue(verifies(pair.public, url.toString(), req.getHeader("X-SIG")!!))
            assertEquals("1", req.getHeader("X-SIG-Ver"))
            // X-SIG-Sec must be X-SIG-Ts cut to whole seconds, e.g. 12345678 gives 12345.
            assertEquals((req.getHeader("X-SIG-Ts")!!.toLong() / 1000).toString(), req.getHeader("X-SIG-Sec"))

            // URL-param signing uses the edition key; only RSA-SHA256 signs.
            EditionKeysB.DEJIAN_KEY = pair.private.encoded
            assertTrue(verifies(pair.public, "a=1&b=2", http().signWithAlgorithm("RSA-SHA256", "a=1&b=2")))
            // An unsupported algorithm returns an empty string rather than throwing.
            assertEquals("", http().signWithAlgorithm("MD5", "a=1"))
        } finally {
            System.clearProperty("ireader.server")
            server.shutdown()
        }
    }
}
