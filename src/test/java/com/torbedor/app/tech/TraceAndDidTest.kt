/*
 * Tests TechTraceFilter's sampling blacklist and ShumeiIdProvider's fallback to the cached id.
 * setUp stores the application context and empties the filter's private blacklist map by
 * reflection, so each test starts from no entries. The id test seeds MisaZoCache, lets the
 * provider fall back to it, then feeds ServerIdCallback the same and a new id.
 */
package com.torbedor.app.tech

import android.app.Application
import app.misazo.MisaZoCache
import com.ishumei.smantifraud.SmAntiFraud
import com.torbedor.app.did.provider.DidInitTrace
import com.torbedor.app.did.provider.ShumeiIdProvider
import com.torbedor.app.tech.trace.AccessRequestFailTrace
import com.torbedor.app.tech.trace.TechTraceFilter
import com.torbedor.utils.AppContextHolder
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TraceAndDidTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before fun setUp() {
        AppContextHolder.setContext(app)
        // the filter is a process-wide object: start from an empty blacklist
        val field = TechTraceFilter::class.java.getDeclaredField("blacklist").apply { isAccessible = true }
        (field.get(TechTraceFilter) as MutableMap<*, *>).clear()
    }

    @Test fun filterSamplesBlacklistedAndDropsInternalTraces() {
        val error = AccessRequestFailTrace(1, RuntimeException("x"))
        // With an empty blacklist, an access-failure trace is filtered while DidInitTrace passes.
        assertTrue(TechTraceFilter.shouldFilter(error))
        assertFalse(TechTraceFilter.shouldFilter(DidInitTrace("k", 1)))

        // A rate of 0 makes DidInitTrace filtered and a rate of 100 lets the access-failure trace
        // through.
        TechTraceFilter.registerDefaults(mapOf("did_init" to 0, "tech_trace_access_request_fail" to 100))
        assertTrue(TechTraceFilter.shouldFilter(DidInitTrace("k", 1)))
        assertFalse(TechTraceFilter.shouldFilter(error))
        TechTraceFilter.registerDefaults(mapOf("did_init" to 100))
        assertTrue("defaults never replace entries", TechTraceFilter.shouldFilter(DidInitTrace("k", 1)))
    }

    @Test fun shumeiIdFallsBackToCacheAndSameIdCompletes() = runBlocking {
        MisaZoCache.putDidValue(MisaZoCache.KEY_SHUMEI_ID, "cached-1")
        ShumeiIdProvider.option = SmAntiFraud.SmOption()
        // The SDK stand-in fails, so the provider answers with the cached id.
        assertEquals("cached-1", withTimeout(5_000) { ShumeiIdProvider.getId(app) })

        val same = CompletableDeferred<String?>()
        // When the server id equals the cached one, the deferred still completes with it.
        ShumeiIdProvider.ServerIdCallback(same, null).onSuccess("cached-1")
        assertEquals("cached-1", withTimeout(1_000) { same.await() })

        val fresh = CompletableDeferred<String?>()
        // A different id completes the deferred and replaces the cached value.
        ShumeiIdProvider.ServerIdCallback(fresh, null).onSuccess("new-2")
        assertEquals("new-2", fresh.await())
        assertEquals("new-2", MisaZoCache.getCachedValue(MisaZoCache.KEY_SHUMEI_ID))
    }
}
