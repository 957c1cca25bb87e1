package com.torbedor.iReader.ui.view.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

/** The app's dialog: a plain Dialog around one content view, set up through ZYDialogBuilder. */
public class ZYDialog extends Dialog {

    private final View rootView;

    ZYDialog(Activity activity, int theme, View rootView) {
        super(activity, theme);
        this.rootView = rootView;
    }

    public static ZYDialogBuilder newDialog(Activity activity) {
        return new ZYDialogBuilder(activity);
    }

    public View getRootView() {
        return rootView;
    }
}
