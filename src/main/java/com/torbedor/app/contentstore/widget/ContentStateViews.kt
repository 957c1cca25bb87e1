package com.torbedor.app.contentstore.widget

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

/** Shown over the list when a load gave no cards; the list sets the tap that retries. */
class ContentErrorView(context: Context) : FrameLayout(context) {
    init {
        addView(TextView(context).apply { text = "加载失败，点击重试" }, LayoutParams(-2, -2, Gravity.CENTER))
    }
}

/** Shown over the list until the first cards arrive. */
class ContentLoadingView(context: Context) : FrameLayout(context) {
    init {
        addView(ProgressBar(context), LayoutParams(-2, -2, Gravity.CENTER))
    }
}
