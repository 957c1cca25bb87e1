/*
 * A text-only footer for the refresh layout's load-more area. It shows a loading label, or an end
 * label once it is told there is no more data.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import com.scwang.smart.refresh.layout.api.RefreshFooter
import com.scwang.smart.refresh.layout.simple.SimpleComponent

/** The load-more footer under the player pages. */
class LoadMoreFooter(context: Context) : SimpleComponent(context, null, 0), RefreshFooter {
    private val text = TextView(context).apply {
        setTextColor(Color.WHITE)
        gravity = Gravity.CENTER
        text = "加载中..."
    }

    init {
        // Full width (-1) and 120 px tall.
        addView(text, LayoutParams(-1, 120))
    }

    /**
     * Flips the label in both directions, so a later refresh can restore the loading text.
     */
    override fun setNoMoreData(noMoreData: Boolean): Boolean {
        text.text = if (noMoreData) "没有更多了" else "加载中..."
        return true
    }
}
