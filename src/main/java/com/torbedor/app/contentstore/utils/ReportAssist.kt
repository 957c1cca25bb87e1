package com.torbedor.app.contentstore.utils

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * While started, reports each row of [recyclerView] once when at least half of it comes into view
 * and again when it leaves the view; a row scrolled off and back counts anew.
 */
class ReportAssist(private val recyclerView: RecyclerView, private val callback: ExposureCallback) {

    interface ExposureCallback {
        /** [pos] is the place inside the row, -1 when the row has none. */
        fun onExposure(itemView: View, position: Int, pos: Int, isViewVisible: Boolean)
    }

    private val shown = HashSet<Int>()
    private val shownViews = HashMap<Int, View>()
    private val rect = Rect()
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = check()
    }
    private val firstCheck = Runnable { check() }

    fun start() {
        recyclerView.addOnScrollListener(scrollListener)
        recyclerView.post(firstCheck)
    }

    fun stop() {
        recyclerView.removeOnScrollListener(scrollListener)
        recyclerView.removeCallbacks(firstCheck)
        shown.clear()
        shownViews.clear()
    }

    private fun check() {
        val attached = HashSet<Int>()
        for (i in 0 until recyclerView.childCount) {
            val child = recyclerView.getChildAt(i)
            val position = recyclerView.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION) continue
            attached += position
            val visible = child.getLocalVisibleRect(rect) && rect.height() * 2 >= child.height
            if (visible && shown.add(position)) {
                shownViews[position] = child
                callback.onExposure(child, position, -1, true)
            } else if (!visible && shown.remove(position)) {
                shownViews.remove(position)
                callback.onExposure(child, position, -1, false)
            }
        }
        val gone = shown.filter { it !in attached }
        shown.retainAll(attached)
        for (position in gone) shownViews.remove(position)?.let { callback.onExposure(it, position, -1, false) }
    }
}
