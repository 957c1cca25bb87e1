package com.torbedor.app.vod.scene.ui.video.scene.shortvideo

import androidx.viewpager2.widget.ViewPager2

/** A page callback that also hands over the pager it watches. */
open class OnPageChangeCallbackCompat(private val pager: ViewPager2) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) = onPageSelected(position, pager)

    open fun onPageSelected(position: Int, viewPager2: ViewPager2) {}
}
