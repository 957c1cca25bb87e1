package com.torbedor.iReader.account;

import android.app.Activity;
import android.os.Bundle;


/** Login entry points of the screens: the bundle says where the login was asked for. */
public class AccountHelper {

    public static void login(Activity activity, Bundle bundle) {
        Account.getInstance().login(activity, null);
    }

    /** After a successful login, whenDone runs delayMs later on the UI thread. */
    public static void loginWithCallback(Activity activity, Bundle bundle, final Runnable whenDone, final int delayMs) {
        Account.getInstance().login(activity, new LoginCallback() {
            @Override
            public void onLoginResult(boolean success, boolean loaded) {
                if (success && whenDone != null) {
                    com.torbedor.iReader.app.IreaderApplication.getInstance().getHandler().postDelayed(whenDone, delayMs);
                }
            }
        });
    }
}
