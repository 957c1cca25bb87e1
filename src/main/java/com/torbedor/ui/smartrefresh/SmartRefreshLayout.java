package com.torbedor.ui.smartrefresh;

import android.content.Context;

/** The renamed refresh layout: the served kernel under the name the layouts use. */
public class SmartRefreshLayout extends com.scwang.smart.refresh.layout.SmartRefreshLayout {
    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public static class LayoutParams extends com.scwang.smart.refresh.layout.SmartRefreshLayout.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
