package com.torbedor.iReader.tools;

import android.view.View;

/** A click listener that lets a quick second tap pass unnoticed. */
public abstract class OnClickCallback implements View.OnClickListener {

    public OnClickCallback() {
    }

    /** A subclass that overrides onClick takes every tap; the value is its own (e.g. a badge limit). */
    public OnClickCallback(int value) {
    }

    @Override
    public void onClick(View v) {
        if (!Util.inQuickClick()) {
            onViewClick(v);
        }
    }

    public void onViewClick(View v) {
    }
}
