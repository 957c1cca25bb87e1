package app.audio

/** Told of every audio focus change (AudioManager.AUDIOFOCUS_* codes). */
fun interface AudioFocusObserver {
    fun onFocusChanged(focusChange: Int)
}
