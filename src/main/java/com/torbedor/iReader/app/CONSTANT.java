/*
 * Each key string equals its constant name in lower case; changing a value makes the code read a
 * different stored entry.
 */
package com.torbedor.iReader.app;

/** Shared preference keys. */
public class CONSTANT {
    public static final String SP_NEED_UPLOAD_PRIVACY_EVENT = "sp_need_upload_privacy_event";
    public static final String IREADER_RUN_TIMES = "ireader_run_times";
    public static final String TTS_NEED_SYNCHRO_SERVER_READPOS = "tts_need_synchro_server_readpos";
    public static final String TTS_OPEN_IS_FIRST = "tts_open_is_first";
    public static final String TTS_OPEN_TIME_STAMP = "tts_open_time_stamp";
}
