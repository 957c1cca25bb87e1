package com.torbedor.ui.smartrefresh;

import android.content.Context;

/** The renamed refresh layout: the served kernel under the name the layouts use. */
public class SmartRefreshLayout extends com.scwang.smart.refresh.layout.SmartRefreshLayout {
    public SmartRefreshLayout(Context context) {
        super(context);
    }

    /** Whether pulling refreshes, as setEnableRefresh last left it. */
    public boolean isEnableRefresh() {
        return mEnableRefresh;
    }

    public static class LayoutParams extends com.scwang.smart.refresh.layout.SmartRefreshLayout.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
