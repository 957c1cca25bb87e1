/*
 * Turns events published under DataLFragment keys into calls to open hook methods that subclasses
 * override. onCreate subscribes once per key: ON_CLICK action names map to one click hook each,
 * the Boolean keys call their hook only when true, PLAY_BACK_EVENT calls onCompleted for one event
 * name, and TRACK_PLAY_TIME passes its JSONObject straight on. Most hooks are empty; the follow,
 * collect, like, menu and head hooks show a toast until overridden.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.annotation.SuppressLint
import com.bytedance.playerkit.utils.event.Dispatcher
import com.bytedance.playerkit.utils.event.Event
import com.torbedor.app.view.block.Block
import com.torbedor.utils.ToastUtil
import org.json.JSONObject

open class DemoClickBlock : Block() {

    /**
     * The subscriptions are made here, after super.onCreate, and are the only path by which the
     * hooks below get called; the returned subscriptions are not kept.
     */
    @SuppressLint("CheckResult")
    override fun onCreate() {
        super.onCreate()
        observe(DataLFragment.ON_CLICK, String::class.java).subscribe {
            // An action name not listed here, such as an empty string, falls through the when,
            // which has no else, and is ignored; "collect_click", for example, calls
            // onCollectClick.
            when (it) {
                "follow_click" -> onFollowClick()
                "collect_click" -> onCollectClick()
                "unlock_click" -> onUnlockClick()
                "like_click" -> onLikeClick()
                "menu_click" -> onMenuClick()
                "head_click" -> onHeadClick()
                "seek_click" -> onSeekClick()
                "immerse_click" -> onImmerseClick()
                "back_click" -> onBackClick()
            }
        }
        // A false payload calls nothing, so only a true value counts as a long press; the two
        // Boolean subscriptions below follow the same rule.
        observe(DataLFragment.LONG_PRESS_EVENT, Boolean::class.java).subscribe {
            if (it) onLongPress()
        }
        observe(DataLFragment.ITEM_DATA_INVALID, Boolean::class.java).subscribe {
            if (it) onItemDataInvalid()
        }
        observe(DataLFragment.SINGLE_TAP_EVENT, Boolean::class.java).subscribe {
            if (it) onSingleTap()
        }
        // The page posts playback events as names; only "player_complete" fires onCompleted.
        observe(DataLFragment.PLAY_BACK_EVENT, String::class.java).subscribe {
            if (it == "player_complete") onCompleted()
        }
        observe(DataLFragment.TRACK_PLAY_TIME, JSONObject::class.java).subscribe {
            onTrackPlayTime(it)
        }
    }

    open fun onLongPress() {
    }

    /**
     * Overriding without calling super drops the toast; the same holds for the other toast hooks.
     */
    open fun onFollowClick() {
        ToastUtil.show("点击关注")
    }

    open fun onCollectClick() {
        ToastUtil.show("点击收藏")
    }


    open fun onUnlockClick() {
    }

    open fun onLikeClick() {
        ToastUtil.show("点击喜欢")
    }

    open fun onMenuClick() {
        ToastUtil.show("点击选集")
    }

    open fun onHeadClick() {
        ToastUtil.show("点击头像")
    }

    open fun onImmerseClick() {
    }

    open fun onSeekClick() {
    }

    open fun onItemDataInvalid() {
    }

    open fun onSingleTap() {
    }

    open fun onTrackPlayTime(json: JSONObject?) {
    }

    open fun onBackClick() {
    }

    open fun onCommentClick() {
    }

    open fun onDownloadClick() {
    }


    private val eventListener = Dispatcher.EventListener { event ->
        if (event.code() == 2008) {
            onCompleted()
        }
    }

    open fun onCompleted() {
    }

}
