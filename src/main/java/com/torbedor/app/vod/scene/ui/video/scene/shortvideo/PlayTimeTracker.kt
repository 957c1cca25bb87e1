/*
 * Measures how long each episode actually plays and reports it as a track_play_time event on the
 * episode's Block. onPlayStart records the episode and its start time, onPauseStart and onPauseEnd
 * add up paused time, and onPlayEnd reports the elapsed time minus pauses and then resets. All
 * state lives in this singleton, so only one episode is tracked at a time. Pause and end calls are
 * ignored unless the Block's episode matches the one started, and playtimesId links consecutive
 * sessions of the same episode.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo

import app.series.SeriesDetailResponsePage
import com.torbedor.app.view.block.Block
import org.json.JSONObject
import java.util.UUID

object PlayTimeTracker {

    const val loadingPauseType = "PAUSE_TYPE_LOADING" //在线加载
    const val seekingPauseType = "PAUSE_TYPE_SEEKING" //跳转加载

    /**
     * reset leaves this value alone, so restarting the same episode reuses it; only onPlayStart
     * replaces it.
     */
    private var playtimesId: String? = null

    private var lastDramaId: Int? = null
    private var lastEpisodeIndex: Int? = null

    private var startTime: Long = -1
    private var dramaId = -1
    private var dramaName: String? = ""
    private var episodeIndex = -1
    private var episodeName: String? = ""


    /**
     * -1 means no pause is in progress. It is set by the first pause of an overlapping pair and
     * cleared only when both kinds of pause have ended.
     */
    private var pauseStartTime: Long = -1L
    private var pausedDuration = 0L
    private var isLoadingPaused = false
    private var isSeekingPaused = false

    private val now: Long get() = System.currentTimeMillis()

    private fun Block.getEpisode(): SeriesDetailResponsePage.EpisodeItem? =
        getData(SeriesDetailResponsePage.EpisodeItem::class.java)

    private fun reportPlayTime(
        block: Block,
        stayMills: Long,
        endTime: Long,
        isComplete: Boolean
    ) = block.trackEvent("track_play_time", JSONObject().apply {
        put("duanju_name", dramaName)
        put("duanju_id", dramaId.toString())
        put("juji_id", episodeIndex.toString())
        put("juji_name", episodeName)
        put("stay_time", stayMills)
        put("start_time", startTime.toString())
        put("end_time", endTime.toString())
        put("is_complete", isComplete)
        put("playtimes_id", playtimesId ?: "")
    })

    private fun saveLastEpisode() {
        lastDramaId = dramaId
        lastEpisodeIndex = episodeIndex
    }

    fun clearHistory() {
        lastDramaId = null
        lastEpisodeIndex = null
        reset()
    }

    /**
     * Example: a start at 10000, 3000 ms paused and an end at 25000 give a stay_time of 25000 -
     * 10000 - 3000 = 12000. The episode is saved as the last one before reset, so the next
     * onPlayStart can decide whether to keep playtimesId.
     */
    fun onPlayEnd(block: Block, isComplete: Boolean) {
        block.getEpisode().takeIf { e ->
            e != null && dramaId == e.playId && dramaName == e.seriesName && episodeIndex == e.order
        } ?: return
        if (startTime == -1L) {
            //如果没有调用onPlayStart，退出
            return
        }

        val endTime = now
        reportPlayTime(
            block = block,
            stayMills = endTime - startTime - pausedDuration,
            endTime = endTime,
            isComplete = isComplete
        )
        saveLastEpisode()
        reset()
    }

    fun onPauseStart(type: String, block: Block) {
        block.getEpisode().takeIf { e ->
            e != null && dramaId == e.playId && dramaName == e.seriesName && episodeIndex == e.order
        } ?: return

        if (type == loadingPauseType){
            //判断是在线加载暂停
            isLoadingPaused = true
        }else if (type == seekingPauseType){
            //判断是点击进度条暂停
            isSeekingPaused = true
        }


        // If a second pause type starts while one is already active, the earlier timestamp is
        // kept, so overlapping pauses are not counted twice.
        if (pauseStartTime == -1L){
            pauseStartTime = now
        }
    }

    fun onPauseEnd(type: String, block: Block) {
        block.getEpisode().takeIf { e ->
            e != null && dramaId == e.playId && dramaName == e.seriesName && episodeIndex == e.order
        } ?: return

        if (type == loadingPauseType){
            isLoadingPaused = false
        }else if (type == seekingPauseType){
            isSeekingPaused = false
        }

        if (pauseStartTime == -1L){
            return
        }

        // Paused time is added only once both flags are clear. For example, a loading pause at
        // 1000, a seek pause at 1500 and the loading end at 2000 add nothing yet; the seek end at
        // 2500 adds 1500.
        if (!isLoadingPaused && !isSeekingPaused){
            val endTime = now
            pausedDuration += endTime-pauseStartTime
            pauseStartTime = -1L
        }
    }

    fun onPlayStart(block: Block) {
        val item = block.getEpisode() ?: return
        // Any session that was never reported is dropped here, without sending an event.
        reset()
        dramaId = item.playId
        dramaName = item.seriesName
        episodeIndex = item.order
        episodeName = item.episodeName
        startTime = now
        if (playtimesId == null || lastDramaId == null || lastEpisodeIndex == null || lastDramaId != dramaId || lastEpisodeIndex != episodeIndex) {
            //判断是否属于同一次连续播放
            playtimesId = UUID.randomUUID().toString()
        }
    }

    private fun reset() {
        startTime = -1
        dramaId = -1
        dramaName = ""
        episodeIndex = -1
        pauseStartTime = -1L
        pausedDuration = 0L
        isLoadingPaused = false
        isSeekingPaused = false
    }
}
