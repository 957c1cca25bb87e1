/*
 * Shows a centered 36dp progress spinner over the video while the player is loading, and hides it
 * once playback goes on or the view unbinds. Player event codes reach onPlayEvent, and named page
 * events and bind changes reach the subscriptions in onCreate. Each of these ends in showLoading
 * or hideLoading. showLoading posts a delayed show on the handler, and the spinner becoming
 * visible arms a 10 second timeout that ends in a toast. The handler only exists after onCreate,
 * so earlier calls post nothing.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.annotation.SuppressLint
import android.os.Handler
import android.os.SystemClock
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.bytedance.playerkit.player.Player
import com.bytedance.playerkit.player.playback.VideoView
import com.bytedance.playerkit.utils.event.Dispatcher
import com.bytedance.playerkit.utils.event.Event
import com.torbedor.app.view.block.Block
import com.torbedor.app.vod.scene.R
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.PlayTimeTracker
import com.torbedor.utils.ToastUtil
import display.DensityUtil

class LoadingBlock : Block() {

    private var handler: Handler? = null

    /**
     * Zero means no timeout is pending; a positive uptime value marks one armed, so a second one
     * is never posted.
     */
    private var loadStartTime = 0L
    private val timeoutMillis = 10 * 1000L
    private val timeoutEnabled = true

    private val eventListener = Dispatcher.EventListener {
        onPlayEvent(it)
    }

    private val showRunnable = Runnable {
        showLoadingView()
    }

    private val timeoutRunnable = Runnable {
        onTimeout()
    }

    /**
     * Runs 10 s after the spinner became visible unless hideLoading cancelled it; returns silently
     * when there is no VideoView service or player.
     */
    private fun onTimeout() {
        val videoView = getService(VideoView::class.java) ?: return
        val player = videoView.player() ?: return
        if (player.isInPlaybackState) {
            if (player.isStartWhenPrepared) {
                onStartWhenPrepared(player)
            }
        } else {
            onNotInPlaybackState(player)
        }
        // The toast is shown whichever state branch ran.
        ToastUtil.show("网络似乎有问题，请检查网络连接")
    }

    private fun onNotInPlaybackState(player: Player) {

    }

    private fun onStartWhenPrepared(player: Player) {
    }

    private fun showLoadingView() {
        getView()?.setVisibility(View.VISIBLE)
        // The timeout counts from visibility, not from the request, so the toast comes at the
        // earliest about 11.5 s after showLoading.
        startTimeout()
    }

    private fun dispatchEvent(event: Event) {
        eventListener.onEvent(event)
    }

    /**
     * Binding arms the spinner until playback starts. Unbinding hides it and cancels both pending
     * runnables, so neither fires for a detached view.
     */
    private fun onBindChanged(bind: Boolean) {
        if (bind) showLoading() else hideLoading()
    }

    // Player event codes: show or hide the spinner depending on the player state
    private fun onPlayEvent(event: Event) {
        val code = event.code()
        // For these codes the buffering flag alone decides between showing and hiding.
        if (code == 2004
            || code == 3004
            || code == 3006
        ) {
            val player = event.owner(Player::class.java)
            if (player.isBuffering) {
                showLoading()
            } else {
                hideLoading()
            }
            return
        }
        if (code == 10003
            || code == 2008
            || code == 2009
        ) {
            hideLoading()
            return
        }
        // Codes not listed in any branch leave the spinner as it is.
        when (code) {
            1001 -> {
                val player = event.owner(Player::class.java)
                // Preparing counts as loading here too, unlike the buffering-only branch above.
                if (player.isBuffering || player.isPreparing) {
                    showLoading()
                } else {
                    hideLoading()
                }
            }

            1002,
            1003 -> {
                showLoading()
            }

            1004,
            1005,
            1006 -> {
                hideLoading()
            }

            3007 -> {
                showLoading()
            }

            3008 -> {
                hideLoading()
            }
        }
    }

    private fun showLoading() {
        // Removing before posting restarts the 1.5 s delay: calls at 0 ms and 1000 ms show the
        // spinner at 2500 ms.
        PlayTimeTracker.onPauseStart("PAUSE_TYPE_LOADING", this)
        handler?.removeCallbacks(showRunnable)
        handler?.postDelayed(showRunnable, 1500L)
    }

    private fun startTimeout() {
        // Locking on timeoutRunnable keeps the check and update of loadStartTime atomic between
        // start and cancel.
        synchronized(timeoutRunnable) {
            if (!timeoutEnabled) {
                return
            }
            // If a timeout is already armed, the original deadline is kept.
            if (loadStartTime > 0L) {
                return
            }
            loadStartTime = SystemClock.uptimeMillis()
            handler?.postDelayed(timeoutRunnable, timeoutMillis)
        }
    }

    private fun cancelTimeout() {
        synchronized(timeoutRunnable) {
            // Only an armed timeout is removed and reset; otherwise nothing changes.
            if (loadStartTime > 0L) {
                handler?.removeCallbacks(timeoutRunnable)
                loadStartTime = 0L
            }
        }
    }

    @SuppressLint("CheckResult")
    override fun onCreate() {
        super.onCreate()
        // A no-argument Handler binds to the calling thread's looper, so both runnables run on the
        // thread that ran onCreate.
        handler = Handler()
        // The page posts playback events as names: playing (start or resume) ends the loading.
        observe("play_back_event", String::class.java).subscribe { event ->
            if (event == "player_start" || event == "player_resume") hideLoading()
        }

        observe("video_view_bind", Boolean::class.javaPrimitiveType).subscribe { bind ->
            onBindChanged(bind)
        }
    }

    fun hideLoading() {
        // A pause end is reported on every call, even when the spinner was never shown.
        PlayTimeTracker.onPauseEnd("PAUSE_TYPE_LOADING", this)
        getView()?.setVisibility(View.GONE)
        handler?.removeCallbacks(showRunnable)
        cancelTimeout()
    }

    override fun onCreateView(inflater: LayoutInflater?, group: ViewGroup?): View {
        val loadingView =
            LayoutInflater.from(group!!.context)
                .inflate(R.layout.loading_block, group, false) as ProgressBar
        val width = DensityUtil.dpToPx(36f).toInt()
        val height = DensityUtil.dpToPx(36f).toInt()
        val params = FrameLayout.LayoutParams(width, height)
        params.gravity = Gravity.CENTER
        loadingView.layoutParams = params
        // Starts hidden; only showRunnable makes it visible.
        loadingView.visibility = View.GONE
        return loadingView
    }


}
