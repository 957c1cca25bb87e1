package com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay.detail

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/** The short-drama detail page, laid over the activity's content and closed with back. */
class ShortPlayDetailFragment : Fragment() {

    val albumId: Long get() = requireArguments().getLong(ARG_ALBUM_ID)
    val shortPlayId: Int get() = requireArguments().getInt(ARG_SHORT_PLAY_ID)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply {
            setBackgroundColor(Color.BLACK)
            isClickable = true
        }

    companion object {
        const val TAG = "ShortPlayDetail"
        private const val ARG_ALBUM_ID = "album_id"
        private const val ARG_SHORT_PLAY_ID = "short_play_id"
        private const val ARG_TOPIC_GUIDE = "show_topic_guide"

        @JvmStatic
        fun open(fragmentActivity: FragmentActivity, albumId: Long, shortPlayId: Int, isShowTopicGuide: Boolean) {
            val fragment = ShortPlayDetailFragment().apply {
                arguments = Bundle().apply {
                    putLong(ARG_ALBUM_ID, albumId)
                    putInt(ARG_SHORT_PLAY_ID, shortPlayId)
                    putBoolean(ARG_TOPIC_GUIDE, isShowTopicGuide)
                }
            }
            fragmentActivity.supportFragmentManager.beginTransaction()
                .add(android.R.id.content, fragment, TAG)
                .addToBackStack(TAG)
                .commitAllowingStateLoss()
        }
    }
}
