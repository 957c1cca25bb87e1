// Stand-in for the Shumei anti-fraud SDK (closed, needs Shumei's servers): it never gets a device
// id and reports that through the registered server-id callback.
package com.ishumei.smantifraud;

import android.content.Context;

public class SmAntiFraud {
    /** Error given to the callback: the SDK is not available in this build. */
    public static final int ERROR_UNAVAILABLE = -1;

    private static IServerSmidCallback serverIdCallback;

    public interface IServerSmidCallback {
        void onSuccess(String smid);

        void onError(int error);
    }

    public static class SmOption {
    }

    public static void registerServerIdCallback(IServerSmidCallback callback) {
        serverIdCallback = callback;
    }

    public static IServerSmidCallback getServerIdCallback() {
        return serverIdCallback;
    }

    public static void create(Context context, SmOption option) {
        IServerSmidCallback callback = serverIdCallback;
        if (callback != null) callback.onError(ERROR_UNAVAILABLE);
    }

    public static String getDeviceId() {
        return "";
    }
}
