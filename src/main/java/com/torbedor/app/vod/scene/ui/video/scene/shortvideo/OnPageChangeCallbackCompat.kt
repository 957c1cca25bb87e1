package com.torbedor.app.vod.scene.ui.video.scene.shortvideo

import androidx.core.view.doOnLayout
import androidx.viewpager2.widget.ViewPager2

/**
 * A page callback that also hands over the pager it watches. A jump selects its page before the pager
 * lays it out, so the selection is handed over once the pages are laid out.
 */
open class OnPageChangeCallbackCompat(private val pager: ViewPager2) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        pager.post { pager.getChildAt(0).doOnLayout { onPageSelected(position, pager) } }
    }

    open fun onPageSelected(position: Int, viewPager2: ViewPager2) {}
}
