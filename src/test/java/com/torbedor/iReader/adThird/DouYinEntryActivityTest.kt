/*
 * Starts DouYinEntryActivity with an empty intent, standing for an auth callback without the app
 * present, and checks that it is already finishing once onCreate returns.
 */
package com.torbedor.iReader.adThird

import android.content.Intent
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DouYinEntryActivityTest {
    @Test fun anAuthCallbackWithoutTheDouyinAppFinishes() {
        val controller = Robolectric.buildActivity(DouYinEntryActivity::class.java, Intent())
        // Set before create so the activity has an AppCompat theme when onCreate runs.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light)
        controller.create()
        assertTrue(controller.get().isFinishing)
    }
}
