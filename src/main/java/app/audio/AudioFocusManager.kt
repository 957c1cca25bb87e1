/*
 * Requests and releases audio focus for media playback through the system AudioManager, and relays
 * each focus change to registered observers. requestFocus takes the AudioFocusRequest path on
 * Android O and later and the legacy stream-based call below it. Both paths store the result in
 * focusGranted when the system call returns. abandonFocus checks that flag so it releases focus
 * only after a granted request. The single listener is handed to the system on request and on
 * abandon, and each change it receives is posted through ThreadHelper before the observers are
 * iterated.
 */
package app.audio

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import androidx.annotation.RequiresApi
import com.torbedor.utils.AppContextHolder
import com.torbedor.utils.LOG
import com.torbedor.utils.ThreadHelper

/**
 * 统一管理音频焦点，并把焦点变化分发给观察者。
 */
object AudioFocusManager {

    /**
     * Observers are notified in the order they were added; an observer added twice is called twice
     * per change.
     */
    private val observers = mutableListOf<AudioFocusObserver>()
    private val request: AudioManager
    private var focusGranted: Boolean = false

    /**
     * One listener instance serves the whole object, so both request paths register the same
     * callback and abandonFocus names it again.
     */
    private val listener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        postFocusChange(focusChange)
    }

    init {
        request = AppContextHolder.getContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }

    fun addObserver(observer: AudioFocusObserver) {
        observers.add(observer)
    }

    fun requestFocus(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            requestFocusApi26()
        } else {
            requestFocusLegacy()
        }
    }

    /**
     * Does nothing unless the last request was granted; clearing focusGranted afterwards makes a
     * second call a no-op.
     */
    fun abandonFocus() {
        if (focusGranted) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val builder = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setOnAudioFocusChangeListener(listener)
                val focusRequest = builder.build()
                request.abandonAudioFocusRequest(focusRequest)
            } else {
                request.abandonAudioFocus(listener)
            }
            focusGranted = false
        }
    }

    fun removeObserver(observer: AudioFocusObserver) {
        observers.remove(observer)
    }

    private fun postFocusChange(focusChange: Int) {
        ThreadHelper.post { notifyObservers(focusChange) }
    }

    private fun notifyObservers(focusChange: Int) {
        observers.forEach { it.onFocusChanged(focusChange) }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun requestFocusApi26(): Boolean {
        return try {
            val manager = request
            val attrs = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build()
            val focusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(attrs)
                .setOnAudioFocusChangeListener(listener)
                .build()
            focusGranted = manager.requestAudioFocus(focusRequest) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
            focusGranted
        } catch (t: Exception) {
            LOG.exception(t)
            false
        }
    }

    private fun requestFocusLegacy(): Boolean {
        val manager = request
        focusGranted = manager.requestAudioFocus(
            listener,
            AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN
        ) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
        return focusGranted
    }
}
