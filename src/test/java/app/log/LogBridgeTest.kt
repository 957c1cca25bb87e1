/*
 * Checks that app-side logging reaches the LOG listener once Router.init has wired the logger in,
 * and how levels map. With the cached logger cleared, the logger is resolved through the router,
 * so a debug call, an error with a throwable and a raw Log.ASSERT call arrive as message, tag and
 * level triples in that order.
 */
package app.log

import android.app.Application
import android.util.Log
import com.torbedor.router.api.Router
import com.torbedor.utils.LOG
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LogBridgeTest {
    @Test fun appLoggerReachesModuleLogThroughRouter() {
        val got = mutableListOf<Triple<String, String, LOG.LEVEL>>()
        LOG.setLogListener { msg, tag, level -> got += Triple(msg, tag, level) }
        // Clearing the cache forces a fresh lookup through the router instead of reusing a logger
        // kept from an earlier test.
        AppLogger.setCachedLogger(null)
        Router.init()
        debug("net", "hello")
        AppLogger.error("net", "failed", IllegalStateException("boom"))
        AppLogger.resolveLogger()!!.log(Log.ASSERT, "net", "odd")
        assertEquals(Triple("hello", "net", LOG.LEVEL.DEBUG), got[0])
        assertEquals(LOG.LEVEL.ERROR, got[1].third)
        // The error text starts with the message and carries the throwable's message "boom".
        assertTrue(got[1].first.startsWith("failed") && got[1].first.contains("boom"))
        // A Log.ASSERT call arrives as VERBOSE.
        assertEquals(LOG.LEVEL.VERBOSE, got[2].third)
        LOG.setLogListener(null)
    }
}
