/*
 * Checks that a granted focus request and a later focus loss reach observers of the
 * AudioFocusManager singleton. The test fires the listener Robolectric recorded with the last
 * focus request, runs the main looper, and expects exactly one AUDIOFOCUS_LOSS callback.
 */
package app.audio

import android.media.AudioManager
import android.os.Looper
import com.torbedor.utils.AppContextHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AudioFocusManagerTest {

    @Test
    fun grantedFocusAndItsLossReachTheObservers() {
        // Set before any manager call so the shared context holder is filled when the manager uses
        // it.
        AppContextHolder.setContext(RuntimeEnvironment.getApplication())
        val seen = mutableListOf<Int>()
        val observer = AudioFocusObserver { seen.add(it) }
        AudioFocusManager.addObserver(observer)
        try {
            assertTrue(AudioFocusManager.requestFocus())
            // the manager keeps the AudioManager it was first made with
            val am = AudioFocusManager::class.java.getDeclaredField("request")
                .apply { isAccessible = true }.get(AudioFocusManager) as AudioManager
            // Simulates the system taking focus away by calling the listener from the last
            // recorded request directly.
            shadowOf(am).lastAudioFocusRequest.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS)
            // Draining the main looper before the assertion lets any posted observer delivery run.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(listOf(AudioManager.AUDIOFOCUS_LOSS), seen)
        } finally {
            // Cleanup runs in finally because the manager is a shared object that outlives this
            // test.
            AudioFocusManager.removeObserver(observer)
            AudioFocusManager.abandonFocus()
        }
    }
}
