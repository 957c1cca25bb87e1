/*
 * Stand-in for the QQ open SDK (com.tencent.tauth). It cannot talk to QQ: without QQ installed a
 * share or login reports "QQ未安装"; with QQ installed a login is cancelled, and a share passes the
 * title and link on to it as a plain text share (ACTION_SEND) and counts as handed over.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Tencent {

    private final Context context;

    private Tencent(Context context) {
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context, String authority) {
        return new Tencent(context);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        send(activity, params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        send(activity, params, listener);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        send(activity, params, listener);
    }

    /** A stand-in cannot log in to QQ: not installed, else cancelled. */
    public void login(Activity activity, String scope, IUiListener listener) {
        if (installed()) {
            listener.onCancel();
        } else {
            listener.onError(new UiError(-6, "QQ未安装", null));
        }
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    private void send(Activity activity, Bundle params, IUiListener listener) {
        if (!installed()) {
            listener.onError(new UiError(-6, "QQ未安装", null));
            return;
        }
        String link = params.getString("targetUrl");
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.tencent.mobileqq")
                .putExtra(Intent.EXTRA_TEXT, params.getString("title") + (link == null ? "" : " " + link));
        activity.startActivity(send);
        listener.onComplete(null);
    }

    private boolean installed() {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
