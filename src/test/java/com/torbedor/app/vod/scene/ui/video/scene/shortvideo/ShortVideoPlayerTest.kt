/*
 * Opens the short-drama detail page the way the app does, starting ShortPlayDetailActivity from a
 * host activity, against a MockWebServer serving series pages. It checks paging, player lifecycle
 * callbacks, the unlock panel, error and off-shelf panels, the seek strip, overlay blocks and the
 * episode picker. setUp points the server property at the mock, resets static immersion and
 * play-time state so tests do not leak into each other, and starts the Douyin SDK. reply queues
 * one page per request in order, so a test queues a page before the action that asks for it; until
 * polls the looper, and page(n) reads the BlockManager stored on each pager item.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.douyin.DouyinInitializer
import app.series.SeriesDetailResponsePage.EpisodeItem
import com.bytedance.android.dy.sdk.DouYinSDK
import com.bytedance.android.dy.sdk.api.series.model.OpenSeriesInfo
import com.google.android.material.tabs.TabLayout
import com.torbedor.app.view.block.BlockManager
import com.torbedor.app.vod.scene.R
import com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay.detail.ShortPlayDetailActivity
import com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay.detail.ShortPlayDetailFragment
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.CollectBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.DemoClickBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.ImmerseBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.LikeBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode.ChooseEpisodeFragment
import com.torbedor.router.api.Router
import com.torbedor.utils.AppContextHolder
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.InetAddress
import java.time.Duration
import java.util.concurrent.TimeUnit

/** The short-drama player page opened as the tab opens it, with the Douyin SDK stand-in. */
@RunWith(RobolectricTestRunner::class)
class ShortVideoPlayerTest {
    private val server = MockWebServer()
    private lateinit var controller: ActivityController<ShortPlayDetailActivity>
    private lateinit var host: FragmentActivity
    private val events = mutableListOf<String>()

    @Before fun setUp() {
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        // The trailing slash is trimmed so request paths join with a single slash.
        System.setProperty("ireader.server", server.url("/").toString().trimEnd('/'))
        AppContextHolder.setContext(RuntimeEnvironment.getApplication())
        Router.init()
        // Immersion and play-time history are static and would otherwise carry over from the
        // previous test.
        ImmerseBlock.immerse = false
        PlayTimeTracker.clearHistory()
        DouyinInitializer.init(RuntimeEnvironment.getApplication())
        DouYinSDK.getInstance().start()
    }

    @After fun tearDown() {
        System.clearProperty("ireader.server")
        server.shutdown()
    }

    /**
     * id and order are equal and external_id is 100 + order, so episode 1 shows up as 101 in
     * player events.
     */
    private fun episode(order: Int) =
        """{"id":$order,"order":$order,"external_id":${100 + order},"source_type":2,"name":"第${order}集","favor":{"status":false,"count":9}}"""

    /**
     * count becomes current_count (total episodes), charge becomes start_charge_point and orders
     * the episodes in this page; delayMs holds back the body so a request can stay in flight.
     */
    private fun reply(count: Int, charge: Int, vararg orders: Int, delayMs: Long = 0) = server.enqueue(MockResponse().setBody(
        """{"code":0,"msg":"","body":{"id":7,"name":"甜剧","external_id":77,"complete_status":1,"start_charge_point":$charge,
        "collect":{"status":false,"count":5},"current_count":$count,"episode_list":[${orders.joinToString(",") { episode(it) }}]}}""")
        .setBodyDelay(delayMs, TimeUnit.MILLISECONDS))

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Up to 200 rounds of draining the looper plus a 20 ms sleep, roughly 4 s, then fails.
     */
    private fun until(check: () -> Boolean) {
        repeat(200) {
            idle()
            if (check()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    private fun open(): ShortVideoSceneView {
        host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        ShortPlayDetailFragment.open(host, 77L, 7, true)
        // The intent the host started is replayed into a built ShortPlayDetailActivity, so the
        // page gets the same extras it gets in the app.
        controller = Robolectric.buildActivity(ShortPlayDetailActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        idle()
        return detail().view as ShortVideoSceneView
    }

    private fun detail(): Fragment = controller.get().supportFragmentManager.findFragmentByTag(ShortPlayDetailFragment.TAG)!!

    /**
     * ViewPager2's first child is its inner RecyclerView; each item view keeps its BlockManager
     * under the light_fragmentManager tag, and the !! throws if that position is not laid out.
     */
    private fun ShortVideoSceneView.page(position: Int): BlockManager =
        (pageView.pager.getChildAt(0) as RecyclerView).layoutManager!!.findViewByPosition(position)!!
            .getTag(R.id.light_fragmentManager) as BlockManager

    /**
     * Collects a view and all its descendants depth-first, parent before children.
     */
    private fun all(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())

    private inline fun <reified T : View> View.find(test: (T) -> Boolean = { true }): T? =
        all(this).filterIsInstance<T>().firstOrNull(test)

    /**
     * Records start, pause, resume, stop and unplayable in call order with the episode's external
     * id.
     */
    private val listener = object : ShortVideoPageView.PageListener {
        override fun onPlayerProgress(seriesId: Long?, episodeId: Long?, progress: Int, extra: MutableMap<String, Any>?) {}
        override fun onPlayerStart(seriesId: Long?, episodeId: Long?, extra: MutableMap<String, Any>?) { events += "start $episodeId" }
        override fun onPlayerPause(seriesId: Long?, episodeId: Long?, extra: MutableMap<String, Any>?) { events += "pause $episodeId" }
        override fun onPlayerResume(seriesId: Long?, episodeId: Long?, extra: MutableMap<String, Any>?) { events += "resume $episodeId" }
        override fun onPlayerRestart(seriesId: Long?, episodeId: Long?, map: MutableMap<String, Any>?) {}
        override fun onPlayerComplete(seriesId: Long?, episodeId: Long?, extra: MutableMap<String, Any>?) {}
        override fun onPlayerStop(seriesId: Long?, episodeId: Long?, extra: MutableMap<String, Any>?) { events += "stop $episodeId" }
        override fun onUnplayable() { events += "unplayable" }
    }

    @Test fun episodesPlayInThePagerLoadMoreAndFollowTheLifecycle() {
        // The series info says one ad unlocks one episode, which the unlock button text reflects.
        DouYinSDK.getInstance().setSeriesInfo(77L, OpenSeriesInfo().apply { adUnlockNum = 1L })
        // First page: 5 episodes in total, charging from episode 4, episodes 1-3 delivered.
        reply(5, 4, 1, 2, 3)
        val scene = open()
        until { scene.pageView.adapter.items.size == 3 }
        assertEquals("1", server.takeRequest(5, TimeUnit.SECONDS)!!.requestUrl!!.queryParameter("page"))
        scene.pageView.registerListener(listener)
        controller.pause()
        controller.resume()
        // Pausing and resuming the activity pauses and resumes the player on the current episode,
        // 101.
        assertEquals(listOf("pause 101", "resume 101"), events)

        val tracked = mutableListOf<JSONObject>()
        scene.page(0).observeEvent("track_play_time", JSONObject::class.java).subscribe { tracked += it }
        reply(5, 4, 4, 5)
        // Reaching position 2, the last loaded item, triggers page 2 with episodes 4 and 5.
        scene.pageView.pager.setCurrentItem(2, false)
        until { scene.pageView.adapter.items.size == 5 }
        assertEquals("2", server.takeRequest(5, TimeUnit.SECONDS)!!.requestUrl!!.queryParameter("page"))
        // Leaving episode 1 reports its play time once, with the series name, episode id 1 and
        // is_complete false.
        assertEquals(listOf("甜剧 1 false"), tracked.map { "${it["duanju_name"]} ${it["juji_id"]} ${it["is_complete"]}" })
        scene.pageView.pager.setCurrentItem(3, false)
        idle()
        // Moving through position 2 starts and stops 103; episode 4 sits at charge point 4, so it
        // is locked and reported as unplayable.
        assertEquals(listOf("pause 101", "resume 101", "stop 101", "start 103", "stop 103", "unplayable"), events)
        val unlock = scene.page(3).getView()!!.find<TextView> { it.id == R.id.tv_index }!!
        assertEquals("当前剧集为第4集", unlock.text)
        // one ad unlocks as many episodes as the series info says
        assertEquals("免费解锁1集", scene.page(3).getView()!!.find<TextView> { it.id == R.id.tv_unlock }!!.text)
        assertEquals(View.VISIBLE, (unlock.parent as View).visibility)
        scene.pageView.pager.setCurrentItem(4, false)
        idle()
        // All 5 of 5 episodes are loaded, so reaching the last one sends no third request.
        assertEquals(2, server.requestCount)
    }

    @Test fun refreshErrorAndOffShelfPanels() {
        // A 500 on the first load shows the error panel with its network message.
        server.enqueue(MockResponse().setResponseCode(500))
        val scene = open()
        val error = scene.findViewById<View>(R.id.errorView)
        until { error.visibility == View.VISIBLE }
        assertEquals("网络出错，请检查网络连接", scene.findViewById<TextView>(R.id.network_failed_desc).text)

        // An empty episode list on the retry shows the off-shelf panel, whose button finishes the
        // activity.
        reply(0, 4)
        scene.findViewById<View>(R.id.network_failed_icon).performClick()
        val offShelf = scene.findViewById<View>(R.id.findDuanjuView)
        until { offShelf.visibility == View.VISIBLE }
        scene.findViewById<View>(R.id.button_duanju_xiajia).performClick()
        assertTrue(controller.get().isFinishing)
    }

    @Test fun theErrorPanelsBackClosesOnlyThePage() {
        server.enqueue(MockResponse().setResponseCode(500))
        val scene = open()
        until { scene.findViewById<View>(R.id.errorView).visibility == View.VISIBLE }
        scene.findViewById<View>(R.id.error_back).performClick()
        assertTrue(controller.get().isFinishing)
        // Only the detail activity finishes; the host that opened it stays.
        assertFalse(host.isFinishing)
    }

    @Test fun aDragOnTheBottomStripSeeksAndTheStripShowsTheProgress() {
        reply(5, 4, 1, 2)
        val scene = open()
        until { scene.pageView.adapter.items.size == 2 }
        val page = scene.page(0).getView()!!
        val bar = page.find<ProgressBar> { !it.isIndeterminate }!!
        val strip = page.find<DragSeekLayout>()!!
        fun touch(action: Int, part: Float) =
            strip.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, action, bar.width * part, 10f, 0))
        touch(MotionEvent.ACTION_DOWN, 0.3f)
        touch(MotionEvent.ACTION_MOVE, 0.4f)
        assertEquals(40, bar.progress)
        // Only the release seeks: the move shows 40 and lifting at 0.6 leaves the bar at 60.
        touch(MotionEvent.ACTION_UP, 0.6f)
        // the player stand-in reports the place it was sent to as its progress
        assertEquals(60, bar.progress)
    }

    @Test fun aFailedLoadMoreKeepsTheEpisodesAndTriesAgain() {
        reply(5, 4, 1, 2)
        val scene = open()
        until { scene.pageView.adapter.items.size == 2 }
        // The second page fails with 500 while the two loaded episodes stay.
        server.enqueue(MockResponse().setResponseCode(500))
        scene.pageView.pager.setCurrentItem(1, false)
        // Waits until the failed request is handled and the scene is idle; the error panel must
        // stay hidden for a load-more failure.
        until { server.requestCount == 2 && !scene.isBusy() }
        assertEquals(View.GONE, scene.findViewById<View>(R.id.errorView).visibility)
        reply(5, 4, 3)
        // Leaving and coming back to the last item asks for the page again, and episode 3 is
        // appended.
        scene.pageView.pager.setCurrentItem(0, false)
        scene.pageView.pager.setCurrentItem(1, false)
        until { scene.pageView.adapter.items.size == 3 }
    }

    @Test fun overlayBlocksHandleClicksLoadingCoverAndImmersion() {
        reply(5, 4, 1, 2)
        val scene = open()
        until { scene.pageView.adapter.items.size == 2 }
        val page = scene.page(0)
        val item = page.getData(EpisodeItem::class.java)!!

        page.getData(CollectBlock::class.java)!!.getView()!!.performClick()
        // Following asks for confirmation; confirming raises the collect count from 5 to 6.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm).performClick()
        assertTrue(item.isFollowed())
        assertEquals(6, item.playCollect!!.count)
        assertEquals("已追剧", page.getData(CollectBlock::class.java)!!.collectText!!.text)

        page.getData(LikeBlock::class.java)!!.getView()!!.performClick()
        assertTrue(item.isLiked())
        // A like raises the favor count from 9 to 10.
        assertEquals("10", page.getData(LikeBlock::class.java)!!.likeCountView!!.text)

        val spinner = page.getView()!!.find<ProgressBar>()!!
        page.postEvent("video_view_bind", true)
        // Advances the clock 1.6 s after the bind, so a delayed loading spinner has had time to
        // show before player_start hides it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))
        assertEquals(View.VISIBLE, spinner.visibility)
        page.postEvent("play_back_event", "player_start")
        assertEquals(View.GONE, spinner.visibility)

        val cover = page.getView()!!.find<android.widget.ImageView> { it.scaleType == android.widget.ImageView.ScaleType.FIT_CENTER }!!
        item.cover = "http://127.0.0.1:1/cover.jpg"
        page.postEvent("view_holder_bind", true)
        // Binding with a cover set shows the cover image until the player resumes.
        assertEquals(View.VISIBLE, cover.visibility)
        page.postEvent("play_back_event", "player_resume")
        assertEquals(View.GONE, cover.visibility)

        val menu = page.getView()!!.find<TextView> { it.id == R.id.play_episode_text }!!.parent as View
        // Immersion hides the episode menu and a second tap shows it again.
        page.getView()!!.findViewById<View>(R.id.item_immerse).performClick()
        assertEquals(View.GONE, menu.visibility)
        page.getView()!!.findViewById<View>(R.id.item_immerse).performClick()
        assertEquals(View.VISIBLE, menu.visibility)

        page.postEvent("on_click", "unlock_click")
        idle()
        // the ad module has no video: nothing is unlocked
        assertEquals("暂无可观看的视频，请稍后再试", ShadowToast.getTextOfLatestToast())
    }

    @Test fun completionReachesTheClickBlockByName() {
        var completed = 0
        val manager = BlockManager(RuntimeEnvironment.getApplication())
        // Only player_complete reaches onCompleted; the pause before it must not count.
        manager.addBlock(object : DemoClickBlock() {
            override fun onCompleted() { completed++ }
        })
        manager.bindView(android.widget.FrameLayout(RuntimeEnvironment.getApplication()))
        manager.postEvent("play_back_event", "player_pause")
        manager.postEvent("play_back_event", "player_complete")
        assertEquals(1, completed)
    }

    /**
     * With position 0 a fresh page with episodes 1-5 is opened; otherwise the current page is
     * reused. Tapping the parent of the episode text opens the picker as a child fragment tagged
     * choose_episode.
     */
    private fun openPicker(count: Int = 35, charge: Int = 3, position: Int = 0): ChooseEpisodeFragment {
        if (position == 0) {
            reply(count, charge, 1, 2, 3, 4, 5)
            open()
        }
        val scene = detail().view as ShortVideoSceneView
        until { scene.pageView.adapter.items.size >= 5 }
        scene.page(position).getView()!!.find<TextView> { it.id == R.id.play_episode_text }!!.let { (it.parent as View).performClick() }
        idle()
        return detail().childFragmentManager.findFragmentByTag("choose_episode") as ChooseEpisodeFragment
    }

    @Test fun leavingThePageWhileAPickedEpisodeLoadsClosesItCleanly() {
        val picker = openPicker()
        lateinit var grid: RecyclerView
        // The first tab's grid holds 30 cells; waiting for 12 laid-out cells makes cell 11
        // clickable.
        until { picker.requireView().find<RecyclerView> { it.adapter?.itemCount == 30 && it.childCount >= 12 }?.also { grid = it } != null }
        // The held-back reply keeps the load for episode 12 in flight while the page is closed and
        // destroyed.
        reply(35, 3, 6, 7, 8, 9, 10, delayMs = 500)
        grid.getChildAt(11).performClick()
        until { server.requestCount == 2 }
        controller.get().onBackPressed()
        controller.pause().stop().destroy()
        // Sleeping past the 500 ms body delay lets the response arrive after destruction; the page
        // must end destroyed without failing.
        Thread.sleep(800)
        idle()
        assertTrue(controller.get().isDestroyed)
    }

    @Test fun episodePickerLocksEveryCellFromTheChargePointAndLoadsUpToAPickedEpisode() {
        val picker = openPicker()
        val scene = detail().view as ShortVideoSceneView
        val tabs = picker.requireView().findViewById<TabLayout>(R.id.tab)
        // 35 episodes split into tabs of 30: 1-30 and 31-35.
        assertEquals(listOf("1-30集", "31-35集"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        lateinit var cells: List<TextView>
        until {
            val grid = picker.requireView().find<RecyclerView> { it.adapter?.itemCount == 30 }
            cells = grid?.let { g -> (0 until g.childCount).map { g.getChildAt(it) as TextView } }.orEmpty()
            cells.size >= 12 && cells[2].compoundDrawables[2] != null
        }
        // With charge point 3, cells from index 2 (episode 3) on carry the lock icon, while
        // episodes 1 and 2 are free.
        assertEquals(listOf(false, false, true, true, true, true), (0..5).map { cells[it].compoundDrawables[2] != null })
        assertNotNull(cells[11].compoundDrawables[2])
        reply(35, 3, 6, 7, 8, 9, 10)
        reply(35, 3, 11, 12, 13, 14, 15)
        cells[11].performClick()
        until { scene.pageView.pager.currentItem == 11 }
        assertEquals(12, (scene.pageView.adapter.items[11] as EpisodeItem).order)
        // Reaching episode 12 takes two more pages (6-10 and 11-15), three requests in all, and
        // the picker is dismissed.
        assertEquals(3, server.requestCount)
        assertNull(detail().childFragmentManager.findFragmentByTag("choose_episode"))
    }

    @Test fun aPickedEpisodeAwayFromThePlayingOnePlays() {
        // Charge point 13 is past the 12 episodes, so no cell is locked.
        var picker = openPicker(12, 13)
        val scene = detail().view as ShortVideoSceneView
        scene.pageView.registerListener(listener)
        reply(12, 13, 6, 7, 8, 9, 10)
        fun pick(cell: Int) {
            lateinit var grid: RecyclerView
            until { picker.requireView().find<RecyclerView> { it.adapter?.itemCount == 12 && it.childCount > cell }?.also { grid = it } != null }
            grid.getChildAt(cell).performClick()
            until { scene.pageView.pager.currentItem == cell }
        }
        pick(8)
        // Cell 8 is episode 9, external id 109, which starts playing.
        assertEquals("start 109", events.last())
        // The picker is reopened from the page now at position 8 and episode 2 (id 102) is picked
        // from there.
        picker = openPicker(position = 8)
        pick(1)
        assertEquals("start 102", events.last())
    }
}
