package com.torbedor.ui.smartrefresh;

import android.content.Context;

import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

/** The renamed refresh layout: its short setters hand on to the served kernel. */
public class SmartRefreshLayout extends com.scwang.smart.refresh.layout.SmartRefreshLayout {
    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public static class LayoutParams extends com.scwang.smart.refresh.layout.SmartRefreshLayout.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    public SmartRefreshLayout d(RefreshHeader header) {
        setRefreshHeader(header);
        return this;
    }

    public SmartRefreshLayout b(RefreshFooter footer) {
        setRefreshFooter(footer);
        return this;
    }

    public SmartRefreshLayout e(OnRefreshListener listener) {
        setOnRefreshListener(listener);
        return this;
    }

    public SmartRefreshLayout h(OnLoadMoreListener listener) {
        setOnLoadMoreListener(listener);
        return this;
    }
}
