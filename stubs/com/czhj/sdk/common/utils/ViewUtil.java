// Stand-in for the Sigmob common module's view helper: the Activity a view is shown in.
package com.czhj.sdk.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

public class ViewUtil {
    public static Activity getActivityFromViewTop(View view) {
        if (view == null) return null;
        Context c = view.getContext();
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) return (Activity) c;
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }
}
