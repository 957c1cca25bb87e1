/*
 * Starts a QQ login through the Tencent SDK and reports the outcome through the login callback
 * held in the given config. login first calls onLoginBegin, then maps the SDK's completion, error
 * and cancel onto that callback. On completion the returned openid is stored for the given type
 * only when it is non-empty and the optional account-change callback accepts the change from the
 * openid already stored.
 */
package com.torbedor.iReader.account;

import android.app.Activity;
import android.content.Context;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.torbedor.iReader.thirdAuthor.ThirdAuthorHelper;

import org.json.JSONObject;

/** A third-party ("qq") login through its SDK; the openid it returns is the authorization. */
public class LoginHelper {
    private final AccountConfig config;

    public LoginHelper(AccountConfig config) {
        this.config = config;
    }

    public void login(Context context, final String type) {
        final LoginCallback cb = config.loginCallback;
        cb.onLoginBegin();
        // The context is cast to Activity, so passing any other Context throws ClassCastException.
        Tencent.createInstance(ThirdAuthorHelper.getAppId(context, type), context, null).login((Activity) context, "all", new IUiListener() {
            @Override
            public void onComplete(Object response) {
                // A response that is not a JSONObject yields "", which counts as a failed login.
                String openId = response instanceof JSONObject ? ((JSONObject) response).optString("openid") : "";
                String old = ThirdAuthorHelper.getOpenId(type);
                // The before-change callback is asked only for a non-empty openid; a missing
                // callback accepts the change.
                boolean ok = !openId.isEmpty() && (config.accountChangeCallback == null || config.accountChangeCallback.onBeforeAccountChange(old, openId));
                if (ok) {
                    ThirdAuthorHelper.setOpenId(type, openId);
                }
                // The result always carries the QQ ordinal, whatever type was passed.
                cb.onLoginResult(ok, LoginType.QQ.ordinal(), "");
            }

            @Override
            public void onError(UiError error) {
                cb.onLoginResult(false, LoginType.QQ.ordinal(), error.errorMessage);
            }

            @Override
            public void onCancel() {
                cb.onLoginCancel();
            }

            // Warnings reach no callback.
            @Override
            public void onWarning(int code) {
            }
        });
    }
}
