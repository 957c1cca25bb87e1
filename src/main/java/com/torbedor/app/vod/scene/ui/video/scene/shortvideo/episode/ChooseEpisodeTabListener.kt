/*
 * Bolds every text child of a tab's view when the tab is selected and restores the normal typeface
 * when it is unselected. Reselecting a tab changes nothing.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode

import android.graphics.Typeface
import android.widget.TextView
import com.google.android.material.tabs.TabLayout

/** Shows the selected page tab in bold. */
class ChooseEpisodeTabListener : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab) = bold(tab, true)
    override fun onTabUnselected(tab: TabLayout.Tab) = bold(tab, false)
    override fun onTabReselected(tab: TabLayout.Tab) {}

    private fun bold(tab: TabLayout.Tab, bold: Boolean) {
        // Only direct children are walked, so text nested deeper keeps its typeface.
        for (i in 0 until tab.view.childCount) {
            (tab.view.getChildAt(i) as? TextView)?.typeface = if (bold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        }
    }
}
