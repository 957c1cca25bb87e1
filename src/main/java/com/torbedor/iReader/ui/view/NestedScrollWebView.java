package com.torbedor.iReader.ui.view;

import android.content.Context;

import com.torbedor.iReader.online.ui.ProgressWebView;

/** A ProgressWebView whose page takes part in nested scrolling (nested: whether it does). */
public class NestedScrollWebView extends ProgressWebView {

    public NestedScrollWebView(Context context, boolean nested) {
        super(context);
        getChildWebView().setNestedScrollingEnabled(nested);
    }
}
