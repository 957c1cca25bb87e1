/*
 * Checks that initializing the DouYin SDK twice and then starting it tells a listener queued on
 * InitializeDispatcher of success exactly once. The dispatcher is registered as the SDK's
 * initialize listener, so the SDK's callback reaches the test listener through it.
 */
package app.douyin

import android.app.Application
import app.audio.InitializeDispatcher
import com.bytedance.android.dy.sdk.DouYinSDK
import com.bytedance.android.dy.sdk.api.InitializeListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DouyinInitializerTest {
    @Test fun initThenStartTellsEveryQueuedPage() {
        val heard = mutableListOf<String>()
        // Records "ok" or "fail", so the final list shows both which callback ran and how often.
        InitializeDispatcher.addListener(object : InitializeListener {
            override fun onInitializeSuccess() { heard += "ok" }
            override fun onInitializeFail(code: Int) { heard += "fail" }
        })
        DouYinSDK.getInstance().registerInitializeListener(InitializeDispatcher)
        val app = RuntimeEnvironment.getApplication()
        DouyinInitializer.init(app)
        // The repeated init call must not lead to a second success callback, as the single "ok"
        // below requires.
        DouyinInitializer.init(app)
        // Starting the SDK is what makes isSVideoReady true and fires the success callback.
        DouYinSDK.getInstance().start()
        assertTrue(DouYinSDK.getInstance().isSVideoReady)
        assertEquals(listOf("ok"), heard)
    }
}
