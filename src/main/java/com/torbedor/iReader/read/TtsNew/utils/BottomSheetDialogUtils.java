/*
 * Keeps at most one BottomSheetDialog in a shared instance. Each show closes the previous sheet,
 * detaches the content view from any old parent, and hands the sheet the one pending show
 * listener.
 */
package com.torbedor.iReader.read.TtsNew.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/** One bottom sheet at a time, showing a given view. */
public class BottomSheetDialogUtils {

    public interface OnShowListener {
        void onShow();
    }

    private static final BottomSheetDialogUtils sInstance = new BottomSheetDialogUtils();
    private BottomSheetDialog dialog;
    private OnShowListener onShowListener;

    public static BottomSheetDialogUtils instance() {
        return sInstance;
    }

    public BottomSheetDialogUtils buildOnShowListener(OnShowListener listener) {
        onShowListener = listener;
        return this;
    }

    public void showBottomDialog(View content, Context context, DialogInterface.OnDismissListener onDismiss) {
        dismissDialog();
        // A view may have only one parent, so reshowing a view from an earlier sheet needs it
        // removed first, or setContentView would throw.
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        dialog = new BottomSheetDialog(context);
        dialog.setContentView(content);
        // The pending listener is used up by this sheet; a later show without buildOnShowListener
        // gets no show callback.
        OnShowListener show = onShowListener;
        onShowListener = null;
        dialog.setOnShowListener(d -> {
            if (show != null) {
                show.onShow();
            }
        });
        dialog.setOnDismissListener(onDismiss);
        dialog.show();
    }

    public boolean isBottomDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            // Clearing the field makes isBottomDialogShowing false and makes a second dismiss a
            // no-op.
            dialog = null;
        }
    }
}
