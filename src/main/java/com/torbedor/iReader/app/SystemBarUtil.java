package com.torbedor.iReader.app;

import android.app.Activity;
import android.view.View;
import android.view.Window;

/** Shows or hides the system navigation bar and tints the bars. */
public class SystemBarUtil {

    private static final int HIDE_NAVIGATION = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    public static void openNavigationBar(Activity activity) {
        setFlags(activity, false);
    }

    public static void closeNavigationBar(Activity activity) {
        setFlags(activity, true);
    }

    private static void setFlags(Activity activity, boolean hide) {
        if (activity == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(hide ? flags | HIDE_NAVIGATION : flags & ~HIDE_NAVIGATION);
    }

    /** The tint view drawn behind the status bar. */
    public static void setSystemBarEnabled(View tintView, boolean enabled) {
        if (tintView != null) {
            tintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    /** Before a dialog shows: it must not take focus, or the navigation bar comes back. */
    public static void dialogWindowFocusNotAle(Window window) {
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    public static void dialogWindowHideNavigationBar(Window window) {
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | HIDE_NAVIGATION);
    }

    /** After the dialog shows with the bar hidden, it may take focus again. */
    public static void dialogWindowClearFocusNotAle(Window window) {
        window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    public static void setNavigationBarColor(Window window, int color) {
        window.setNavigationBarColor(color);
    }

    /** The navigation bar colour the app's windows start with. */
    public static int defaultNavigationBarColor;

    public static void setDefaultNavigationBarColor(int color) {
        defaultNavigationBarColor = color;
    }

    /** The navigation bar follows the shade's day or night state. */
    public static void adjustNavigationBarColorForDayOrNightMode(com.torbedor.iReader.View.box.NightShadowFrameLayout shade) {
        Activity a = (Activity) shade.getContext();
        setNavigationBarColor(a.getWindow(), shade.isNight() ? android.graphics.Color.rgb(22, 22, 22) : defaultNavigationBarColor);
    }
}
