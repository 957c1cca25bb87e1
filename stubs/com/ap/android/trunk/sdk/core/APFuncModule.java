// Stand-in for the AP ad SDK (com.ap.android.trunk.sdk): only the core parts its copied files call.
package com.ap.android.trunk.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A feature module: built, then told its config is there. No config server is here, so the
 * module works from the config already stored on the device.
 */
public abstract class APFuncModule {
    protected final Context context;

    public APFuncModule(Context ctx, String appId, String channel, boolean debug) {
        context = ctx;
        stuffInConstructor();
        new Handler(Looper.getMainLooper()).post(this::stuffAfterConfigFetched);
    }

    public abstract void stuffInConstructor();

    public abstract void activityOnResume(Activity activity);

    public abstract void activityOnPause(Activity activity);

    public abstract String getModuleConfigType();

    public abstract void stuffAfterConfigFetched();
}
