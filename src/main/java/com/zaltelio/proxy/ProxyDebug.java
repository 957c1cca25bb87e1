/*
 * Static logging switch for the proxy: one shared public flag, on by default, gates every method.
 * error and logError send non-empty text to the Android error log, and logException also prints
 * the stack trace. showToast shows a short toast. debug and info pass through logDebug and
 * logInfo, which only check the flag and their input.
 */
package com.zaltelio.proxy;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import widgets.ToastHelper;

public class ProxyDebug {
    
    public static final String TAG = "HttpProxyCacheDebuger";
    
    /**
     * Public and static, so any code can flip it directly as well as through enable and disable.
     */
    public static boolean enabled = true;
    
    public static void disable() {
        enabled = false;
    }
    
    public static void enable() {
        enabled = true;
    }
    
    public static boolean isEnabled() {
        return enabled;
    }

    public static void error(String info) {
        if (!enabled) {
            return;
        }
        
        if (!TextUtils.isEmpty(info)) {
            Log.e(TAG, info);
        }
    }

    public static void logDebug(String tag, String info) {
        if (!enabled) {
            return;
        }
        
        if (info == null) {
            return;
        }
        if (TextUtils.isEmpty(info)) {
            return;
        }
    }

    public static void logInfo(String tag, String info) {
        if (!enabled) {
            return;
        }
        
        if (info == null) {
            return;
        }
        if (TextUtils.isEmpty(info)) {
            return;
        }
    }

    public static void debug(String info) {
        logDebug(TAG, info);
    }
    
    public static void info(String info) {
        logInfo(TAG, info);
    }
    
    public static void logError(String tag, String info) {
        if (!enabled) {
            return;
        }
        
        if (!TextUtils.isEmpty(info)) {
            Log.e(tag, info);
        }
    }

    public static void logException(String tag, Exception e) {
        if (!enabled) {
            return;
        }
        
        if (!TextUtils.isEmpty(tag)) {
            // The tag text itself is logged under TAG; e is dereferenced whenever logging is on,
            // so it must not be null.
            Log.e(TAG, tag);
        }
        
        e.printStackTrace();
    }

    public static void showToast(Activity activity, String info) {
        if (!enabled) {
            return;
        }
        
        if (!TextUtils.isEmpty(info)) {
            ToastHelper.show(Toast.makeText(activity, info, Toast.LENGTH_SHORT));
        }
    }
}
