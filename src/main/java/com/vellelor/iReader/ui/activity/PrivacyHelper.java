package com.vellelor.iReader.ui.activity;

import com.torbedor.iReader.DB.SPHelper;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import com.dj.sevenRead.R;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

/** The user's privacy consent, as stored. */
public class PrivacyHelper {

    private static final String KEY_AGREED = "privacy_agreed";

    public static boolean isPrivacyAccepted() {
        return SPHelper.getInstance().getBoolean(KEY_AGREED, false);
    }

    public static void saveAgreement() {
        SPHelper.getInstance().setBoolean(KEY_AGREED, true);
    }

    public static void saveDisagreement() {
        SPHelper.getInstance().setBoolean(KEY_AGREED, false);
    }

    /** The Android ID is read only with consent. */
    public static boolean canCollectAndroidId() {
        return isPrivacyAccepted();
    }

    /** Logging in means accepting the privacy policy. */
    public static void onLogin() {
        saveAgreement();
    }

    public static final int PRIVACY_TYPE_NEW = 1;
    /** The dialog's answers: agree 11, refuse 12. */
    private static final int ANSWER_AGREE = 11;
    private static final int ANSWER_REFUSE = 12;
    /** Set by prepare: the launch may clear the ad caches (they exist only with consent). */
    public static boolean shouldClearCache;
    /** The launch has read the consent state. */
    public static boolean privacyReady;
    private static Boolean sPending;

    public static void prepare() {
        shouldClearCache = isPrivacyAccepted();
    }

    /** Whether this launch still has to ask: true until consent is given or this launch asked. */
    public static boolean isPrivacyPending() {
        return sPending != null ? sPending : !isPrivacyAccepted();
    }

    public static void setPrivacyPending(boolean pending) {
        sPending = pending;
    }

    /** The app goes online for its own content only with consent. */
    public static boolean isNetAllowed() {
        return isPrivacyAccepted();
    }

    /** The first consent dialog (type PRIVACY_TYPE_NEW). */
    public static Dialog showDialog(Activity activity, int type, IDefaultFooterListener listener) {
        return show(activity, R.string.privacy_dialog_content, listener);
    }

    /** again: the dialog that follows a refusal. */
    public static Dialog showDialog(Activity activity, boolean again, IDefaultFooterListener listener) {
        return show(activity, again ? R.string.privacy_dialog_again_content : R.string.privacy_dialog_content, listener);
    }

    private static Dialog show(Activity activity, int content, IDefaultFooterListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.privacy_dialog_title)
                .setMessage(content)
                .setCancelable(false)
                .setPositiveButton(R.string.privacy_agree, (d, w) -> listener.onEvent(ANSWER_AGREE, null))
                .setNegativeButton(R.string.privacy_disagree, (d, w) -> listener.onEvent(ANSWER_REFUSE, null))
                .create();
        dialog.show();
        return dialog;
    }
}
