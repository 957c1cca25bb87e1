package com.kwad.devTools.d;

import android.content.Context;

/** Refreshes the material types a position offers; its listener hears when that is done. */
public class TypeFilter {
    public OnTypeFilterListener listener;

    public interface OnTypeFilterListener {
        void onFinish();
    }

    public TypeFilter(Context context) {
    }
}
