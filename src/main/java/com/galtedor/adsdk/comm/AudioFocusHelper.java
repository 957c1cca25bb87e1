/*
 * Wraps AudioManager focus calls around one listener, so the same listener object is used to
 * request and later abandon focus.
 */
package com.galtedor.adsdk.comm;

import android.media.AudioManager;

/** Holds the player's music-stream audio focus. */
public class AudioFocusHelper {
    private final AudioManager.OnAudioFocusChangeListener listener;
    private final AudioManager audioManager;

    public AudioFocusHelper(AudioManager.OnAudioFocusChangeListener listener, AudioManager audioManager) {
        this.listener = listener;
        this.audioManager = audioManager;
    }

    public boolean requestFocus() {
        // True only when focus is granted; any other result, such as failure, returns false.
        return audioManager.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public void abandonFocus() {
        audioManager.abandonAudioFocus(listener);
    }
}
