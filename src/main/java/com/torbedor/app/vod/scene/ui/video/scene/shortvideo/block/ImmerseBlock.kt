/*
 * Draws a 40dp square toggle button pinned to the bottom-end corner of the layout whose id is
 * constraint_root, with 16dp margins. Its icon mirrors a single immersive flag kept in the
 * companion object. A click posts an "on_click" event, flips the flag, posts
 * "immerse_state_change" with the new value and redraws the icon. When a true "video_view_bind"
 * event arrives, the icon is resynced to the shared flag.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.torbedor.app.view.block.Block
import com.torbedor.app.vod.scene.R
import util.DensityUtil

class ImmerseBlock : Block() {

    @SuppressLint("CheckResult")
    override fun onViewCreated() {
        super.onViewCreated()
        """video_view_bind"""
            .observeEvent(Boolean::class.java)
            .subscribe {
                // Only a true bind event refreshes the icon; a false one is ignored, so the
                // background keeps whatever it last showed.
                if (it) {
                    (getView() as? ImageView)?.apply {
                        if (immerse) setBackgroundResource(R.drawable.ic_cancel_immerse)
                        else setBackgroundResource(R.drawable.ic_immerse)
                    }
                }
            }
    }

    override fun onCreateView(inflater: LayoutInflater?, group: ViewGroup?): View {
        return AppCompatImageView(group!!.context).apply {
            layoutParams = ConstraintLayout.LayoutParams(DensityUtil.dpToPx(40f).toInt(), DensityUtil.dpToPx(40f).toInt()).apply {
                bottomToBottom = R.id.constraint_root
                endToEnd = R.id.constraint_root
                bottomMargin = DensityUtil.dpToPx(16f).toInt()
                rightMargin = DensityUtil.dpToPx(16f).toInt()
            }
            id = R.id.item_immerse

            if (immerse) setBackgroundResource(R.drawable.ic_cancel_immerse)
            else setBackgroundResource(R.drawable.ic_immerse)
            setOnClickListener {
                postEvent("on_click", "immerse_click")
                // The flag is flipped after the click event but before the state-change event, so
                // listeners of "immerse_state_change" receive the new value.
                immerse = !immerse
                postEvent("immerse_state_change", immerse)
                if (immerse) setBackgroundResource(R.drawable.ic_cancel_immerse)
                else setBackgroundResource(R.drawable.ic_immerse)
            }
        }
    }

    companion object {

        /**
         * Because this lives in the companion, every ImmerseBlock instance and every caller of
         * isImmersive read and write the same flag.
         */
        var immerse = false
        fun isImmersive() = immerse
    }
}
