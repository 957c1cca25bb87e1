package com.torbedor.iReader.voice.media;

import android.media.MediaPlayer;

/** The one media player of the app (audio books, sounds); released when the main screen goes. */
public class MediaPlayerManager {

    private static final MediaPlayerManager sInstance = new MediaPlayerManager();
    private MediaPlayer mPlayer;

    public static MediaPlayerManager getInstance() {
        return sInstance;
    }

    public synchronized void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }
}
