package tracking;

import android.app.Application;

import com.ap.android.trunk.sdk.core.track.APTrack;

/** Starts tracking for the app: the launch itself is the first track. */
public class TrackLauncher {
    public static final int CODE_LAUNCH = 10000;

    public static void start(Application app, TrackConfig config) {
        APTrack.saveTrack(app, "launch", CODE_LAUNCH, null, System.currentTimeMillis());
    }
}
