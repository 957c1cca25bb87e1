/*
 * Builds platform AlertDialogs in three layouts and routes both buttons through onEvent, which
 * forwards a numeric code to the one stored listener. In every method the negative button sends 12
 * and the positive button sends 11. The listener is read when a button is tapped, so a later
 * setListener also affects dialogs already showing.
 */
package com.torbedor.iReader.ui.view.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;

/** Shows an activity's dialogs and reports their buttons to the activity's listener. */
public class AlertDialogController {
    /**
     * One listener shared by every dialog this controller shows. When it is null, a tap only
     * closes the dialog.
     */
    private IDefaultFooterListener mListener;

    public void setListener(IDefaultFooterListener listener) {
        mListener = listener;
    }

    /**
     * Shows a message without a title. cancelable controls the back key and outsideCancel controls
     * touches outside the dialog.
     */
    public void showBaseTitleAndBtnDialog(Activity activity, String msg, String left, String right,
                                          boolean cancelable, boolean outsideCancel, boolean unused) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setNegativeButton(left, (d, w) -> onEvent(12))
                .setPositiveButton(right, (d, w) -> onEvent(11))
                .setCancelable(cancelable)
                .create();
        // Set on the created dialog because the builder has no setter for outside touches.
        dialog.setCanceledOnTouchOutside(outsideCancel);
        dialog.show();
    }

    /** A dialog with a title, a content view and two buttons (left 12, right 11). */
    public void showDialog(Activity activity, android.view.View content, String title, String left, String right, boolean cancelable) {
        // Outside touches are not configured here, so they keep the platform default for a
        // cancelable dialog.
        new AlertDialog.Builder(activity).setTitle(title).setView(content)
                .setNegativeButton(left, (d, w) -> onEvent(12))
                .setPositiveButton(right, (d, w) -> onEvent(11))
                .setCancelable(cancelable).show();
    }

    /** A dialog with a title, a message and two buttons (left 12, right 11). */
    public void showBaseContentDialog(android.content.Context context, String title, String msg, String left, String right,
                                      boolean cancelable, boolean outsideCancel, boolean unused) {
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setNegativeButton(left, (d, w) -> onEvent(12))
                .setPositiveButton(right, (d, w) -> onEvent(11))
                .setCancelable(cancelable)
                .create();
        dialog.setCanceledOnTouchOutside(outsideCancel);
        dialog.show();
    }

    private void onEvent(int what) {
        if (mListener != null) {
            // The second argument is null for every event sent from this class.
            mListener.onEvent(what, null);
        }
    }
}
