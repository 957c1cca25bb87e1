package com.torbedor.iReader.voice.util;

import com.torbedor.iReader.read.Config.ConfigMgr;

public class AudioRecoverUtils {

    /** The sound type now set for listening: the read config's TTS mode. */
    public static String getCurSoundTypeStr() {
        return String.valueOf(ConfigMgr.getInstance().getReadConfig().mTTSMode);
    }

    /** Whether listening was playing before a call or another app took the audio (restored after it). */
    public static boolean beforePauseState;

    public static void setBeforePauseState(boolean playing) {
        beforePauseState = playing;
    }
}
