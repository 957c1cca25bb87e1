/*
 * Checks that, with no application override in Config, Robolectric creates IreaderApplication and
 * its startup stores the context, initializes AppConfig with the package name and channel values,
 * and serves the same channel id through AppInfoProvider.
 */
package com.torbedor.app.init

import appinfo.AppInfoProvider
import com.torbedor.iReader.app.IreaderApplication
import com.torbedor.utils.AppConfig
import com.torbedor.utils.AppContextHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UtilsInitTest {
    @Test fun applicationStartRegistersServicesAndInitsUtils() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is IreaderApplication)
        // The context holder must hold the application instance itself.
        assertSame(app, AppContextHolder.getContext())
        assertTrue(AppConfig.initialized)
        assertEquals("com.dj.sevenRead", AppConfig.packageName)
        assertEquals("136001", AppConfig.channelId)
        assertEquals("136001", AppConfig.channel)
        assertEquals("136001", AppInfoProvider.get().getChannelId())
    }
}
