/*
 * Feeds each touch the list handles to a GestureDetector before normal scrolling, so a mostly
 * sideways fling also reaches the set Listener_Flying.
 */
package com.torbedor.iReader.read.ui.chapterend

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import com.torbedor.iReader.ui.window.Listener_Flying
import kotlin.math.abs

/** A vertical list that hands horizontal flings on to a Listener_Flying (to turn pages). */
class CustomTouchRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {

    private var flyingListener: Listener_Flying? = null
    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            val listener = flyingListener ?: return false
            // Ties and mostly vertical flings stay with the list; with no listener set nothing is
            // consumed.
            if (abs(velocityX) <= abs(velocityY)) return false
            // Negative x velocity is a leftward fling: vx -1200 with vy 300 calls onFlyingLeft.
            if (velocityX < 0) listener.onFlyingLeft() else listener.onFlyingRight()
            return true
        }
    })

    fun setFlyingListener(listener: Listener_Flying) {
        flyingListener = listener
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        // The detector's result is ignored, so the list still gets the same event and may scroll
        // as well.
        detector.onTouchEvent(e)
        return super.onTouchEvent(e)
    }
}
