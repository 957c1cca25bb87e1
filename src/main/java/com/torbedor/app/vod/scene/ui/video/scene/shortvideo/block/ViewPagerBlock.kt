/*
 * Wraps a supplied ViewPager2 as a full-size block and posts a viewpager_slide event with the
 * direction whenever a swipe settles on a different page. It also exposes the current page's item
 * view and the BlockManager stored in that view's tag. The pager's own tag is set to this block's
 * manager.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.torbedor.app.view.block.Block
import com.torbedor.app.view.block.BlockManager

class ViewPagerBlock(val viewPager: androidx.viewpager2.widget.ViewPager2) : Block() {

    /**
     * Starts at 0 and is overwritten each time settling begins.
     */
    private var lastPosition = 0

    private fun notifySlide(isNext: Boolean) {
        postEvent("viewpager_slide", isNext)
    }

    override fun onViewCreated() {
        super.onViewCreated()
        register(this)

        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // Remember the page when settling starts; once idle on another page, report the slide direction.
            override fun onPageScrollStateChanged(state: Int) {
                if (state == ViewPager2.SCROLL_STATE_SETTLING) {
                    lastPosition = viewPager.currentItem
                } else if (state == ViewPager2.SCROLL_STATE_IDLE && lastPosition != viewPager.currentItem) {
                    // Example: settling from page 2 to page 3 gives true, and from 3 to 2 gives
                    // false.
                    var isNext = lastPosition < viewPager.currentItem
                    notifySlide(isNext)
                }
            }

        })
    }

    fun getCurrentView(): View?  {
        var currentItem = viewPager.currentItem
        // ViewPager2 keeps its pages in an internal RecyclerView as its first child, and this cast
        // relies on that.
        var recyclerView = viewPager.getChildAt(0) as RecyclerView
        var layoutManager = recyclerView?.layoutManager as LinearLayoutManager?
        var itemView = layoutManager?.findViewByPosition(currentItem)
        // Null when the layout manager has no laid-out view at the current position.
        return itemView
    }

    fun getCurrentManager(): BlockManager? {
        val currentView = getCurrentView()
        // The as? cast yields null when there is no current view or its tag is not a BlockManager.
        return currentView?.tag as? BlockManager
    }

    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View {
        viewPager.layoutParams = FrameLayout.LayoutParams(-1, -1)
        // Tags the pager with this block's manager, the same kind of tag that getCurrentManager
        // reads from page views.
        viewPager.tag = getBlockManager()
        return viewPager
    }
}
