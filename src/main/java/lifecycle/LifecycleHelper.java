package lifecycle;

import android.app.Activity;

import com.torbedor.iReader.app.APP;

/** Ties an activity to the app's foreground state: a launch screen makes the app foreground. */
public class LifecycleHelper {

    public static void attach(Activity activity, boolean isLaunch) {
        if (isLaunch) {
            APP.sIsFontground = true;
        }
    }
}
