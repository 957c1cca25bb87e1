/*
 * Holds the string keys that blocks of the short-video page use to observe and publish events and
 * shared values; nothing here runs. The blocks in this package pair each key with a payload type
 * when observing: ON_CLICK carries a String action name, LONG_PRESS_EVENT, ITEM_DATA_INVALID and
 * SINGLE_TAP_EVENT carry a Boolean, PLAY_BACK_EVENT carries a String event name, TRACK_PLAY_TIME a
 * JSONObject and DOUBLE_TAP_EVENT a DoubleTapEvent.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import com.torbedor.app.view.block.Block

/**
 * Extends Block only to hold these keys; it adds no state or behaviour of its own.
 */
class DataLFragment : Block(){

    /**
     * Every value here is distinct; a publisher and an observer must use the same constant, and
     * the payload class passed to observe must match what is published under it, as with ON_CLICK
     * and String.
     */
    companion object{

        /**
         * 卡片绑定
         */
        const val VIEW_HOLDER_BIND = "view_holder_bind"
        /**
         * 清屏
         */
        const val CLEAR_SCREEN = "clear_screen"

        /**
         * 长按事件
         */
        const val LONG_PRESS_EVENT = "long_press_event"

        /**
         * 窗口附着状态
         */
        const val IS_ATTACH_FROM_WINDOW = "is_attach_from_window"

        /**
         * 双击事件
         */
        const val DOUBLE_TAP_EVENT = "double_tap_event"

        /**
         * 单击事件
         */
        const val SINGLE_TAP_EVENT = "single_tap_event"

        /**
         * 当前子页
         */
        const val ON_PAGE_SELECTED = "onPage_selected"

        /**
         * 当前剧集
         */
        const val PAGE_ITEM = "page_item"


        /**
         * 广告margin变化
         */
        const val AD_BOTTOM_MARGIN = "ad_bottom_margin"

        /**
         * 沉侵式状态变化
         */
        const val IMMERSE_STATE_CHANGE = "immerse_state_change"

        /**
         * 父block
         */
        const val PARENT_BLOCK_MANAGER = "parent_block_manager"

        /**
         * 点击事件
         */
        const val ON_CLICK = "on_click"

        /**
         * 额外事件
         */
        const val ON_CLICK_EXTRA = "on_click_extra"

        /**
         * item 数据失效
         */
        const val ITEM_DATA_INVALID = "item_data_invalid"

        /**
         * 播放完成
         */
        const val COMPLETED_EVENT = "completed_event"

        /**
         * 播放时长埋点
         */
        const val TRACK_PLAY_TIME = "track_play_time"

        /**
         * 视频 view bind
         */
        const val VIDEO_VIEW_BIND = "video_view_bind"

        /**
         * 视频状态变化
         */
        const val PLAY_BACK_EVENT = "play_back_event"

        /**
         * 开始播放
         */
        const val VIDEO_START_PLAYING = "video_start_playing"

        /**
         * 播放进度条变化
         */
        const val PLAYER_PROGRESS = "player_progress"

        /**
         * 拖动进度条
         */
        const val DRAG_SEEK_EVENT = "drag_seek_event"

        /**
         * 拖住结束
         */
        const val DRAG_SEEK_END = "drag_seek_end"

        /**
         * 解锁成功
         */
        const val UNLOCK_SUCCESS = "unlock_success"

        /**
         * 暂停视图显示
         */
        const val VIDEO_PAUSE_SHOW = "video_pause_show"
        /**
         * 暂停视图消失
         */
        const val VIDEO_PAUSE_DISMISS = "video_pause_dismiss"

    }

}
