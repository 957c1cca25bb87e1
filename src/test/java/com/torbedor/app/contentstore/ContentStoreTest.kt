/*
 * Drives a content-store list under Robolectric with a fake paged source and checks row binding,
 * exposure, click, collect, load-more, refresh and the empty-load error view. Source records every
 * requested page and publishes the cumulative card list and a no-more flag through LiveData. show
 * adds a ContentStoreBlock and an Events block to one BlockManager, registers the card delegate,
 * attaches the manager's frame view to the activity, posts the resume event and drains the main
 * looper. The tests then drive the SmartRefreshLayout taken from the store view and read rows back
 * from its RecyclerView.
 */
package com.torbedor.app.contentstore

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import com.torbedor.app.contentstore.view.block.ContentStoreBlock
import com.torbedor.app.contentstore.view.block.EventBlock
import com.torbedor.app.contentstore.view.contentview.ContentStoreView
import com.torbedor.app.contentstore.view.delegate.single.SingleImplBinder
import com.torbedor.app.contentstore.view.delegate.single.SingleItemBlock
import com.torbedor.app.view.block.BlockManager
import com.scwang.smart.refresh.layout.wrapper.RefreshFooterWrapper
import com.scwang.smart.refresh.layout.wrapper.RefreshHeaderWrapper
import com.torbedor.ui.smartrefresh.SmartRefreshLayout
import datasource.ContentDataSource
import model.CardInfo
import model.ItemInfo
import model.SectionInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ContentStoreTest {

    /** Serves pages of one card each (page n holds "剧n"), the list so far on each load, no more after [last]. */
    private class Source(val last: Int) : ContentDataSource {
        /**
         * Every requested page number is appended in call order, so a test can assert an exact
         * sequence such as [1, 2, 1] for load, load-more and refresh.
         */
        val pages = mutableListOf<Int>()
        val content = MutableLiveData<List<CardInfo>>()
        val noMore = MutableLiveData<Boolean>()
        override fun firstPage() = 1
        override fun contentLiveData(channelId: String) = content
        override fun noMoreLiveData(channelId: String) = noMore
        override fun loadPage(channelId: String, page: Int) {
            pages += page
            // The list is cumulative and clamped at last: with last = 2, page 1 gives ["剧1"] and
            // page 2 or any later page gives ["剧1", "剧2"]; with last = 0 the range 1..0 is empty,
            // so the list is empty.
            content.value = (1..minOf(page, last)).map { card("剧$it") }
            // With last = 0 this is already true on page 1.
            noMore.value = page >= last
        }
    }

    private val clicked = mutableListOf<String>()
    private val exposed = mutableListOf<String>()
    /**
     * setup() runs create, start and resume, so the content view set later attaches to a resumed
     * activity.
     */
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup()
    // The host's setter gives the layout a plain header and footer, so its auto gestures can run.
    private val view = ContentStoreView(activity.get(), customerRefreshSetter = {
        it.setRefreshHeader(RefreshHeaderWrapper(View(activity.get())))
        it.setRefreshFooter(object : RefreshFooterWrapper(View(activity.get())) { override fun setNoMoreData(noMoreData: Boolean) = true })
    })
    private val manager = BlockManager(activity.get() as FragmentActivity?)

    private inner class Events : EventBlock() {
        override fun onItemClick(shortPlay: SectionInfo) { clicked += shortPlay.title }
        override fun onItemExposure(shortPlay: SectionInfo) { exposed += shortPlay.title }
        // Mapping a collect click to a copy with collected = true is what turns the row label from
        // "追剧" to "已追剧" in the first test.
        override fun mapCollectClickItem(shortPlay: SectionInfo) = shortPlay.copy(collected = true)
    }

    private fun show(source: Source) {
        manager.addBlock(ContentStoreBlock(activity.get(), view, source, ItemInfo("推荐", "ch1", "", "", ""))).addBlock(Events())
        // Every CardInfo gets view type 0 from the selector, and each row's binder adds its own
        // Events block, so row clicks and exposures land in the same clicked and exposed lists.
        view.registerItemDelegates(CardInfo::class.java, SingleImplBinder({ it.addBlock(Events()) }) { SingleItemBlock() }) { _, _ -> 0 }
        activity.get().setContentView(manager.createView(BlockManager.LAYOUT_FRAME))
        // The resume event goes through the manager before the looper is drained; the tests expect
        // page 1 to have been requested by the time show returns.
        manager.postEvent("ON_VIEW_RESUME_EVENT", true)
        idle()
    }

    /**
     * The main looper is paused under Robolectric; advancing it two seconds runs posted and
     * delayed tasks such as refresh animations and exposure callbacks.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    private fun rows() = (0 until view.recyclerView.childCount).map { view.recyclerView.getChildAt(it) }
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * The refresh layout is the store view's first child; the empty-load test reads the error view
     * as its second child.
     */
    private val refresh get() = view.getChildAt(0) as SmartRefreshLayout

    @Test fun cardsBindFromTheSourceAndPageOnLoadMoreAndRefresh() {
        val source = Source(last = 2)
        show(source)
        val row = rows().single()
        // The like count 12345 is shown as "1.2万人喜欢", episodeCount 12 as "全12集", and the two tags
        // are joined with " · "; "追剧" reflects collected = false.
        assertEquals(listOf("剧1", "全12集", "1.2万人喜欢", "热播", "古装 · 逆袭", "追剧"),
            listOf(R.id.tv_title, R.id.tv_episodes, R.id.tv_tag_like, R.id.tv_tag_hot, R.id.tv_tags, R.id.tv_collect).map { row.text(it) })
        assertEquals(listOf("剧1"), exposed)
        row.findViewById<View>(R.id.tv_collect).performClick()
        assertEquals("已追剧", row.text(R.id.tv_collect))
        (row as android.view.ViewGroup).getChildAt(0).performClick()
        assertEquals(listOf("剧1"), clicked)

        refresh.autoLoadMore(); idle()
        assertEquals(listOf("剧1", "剧2"), rows().map { it.text(R.id.tv_title) })
        // Page 2 already set noMore, so the test expects this load-more to request nothing; the
        // refresh that follows starts again at firstPage, giving [1, 2, 1].
        refresh.autoLoadMore(); idle() // no more after page 2
        refresh.autoRefresh(); idle()
        assertEquals(listOf(1, 2, 1), source.pages)
    }

    @Test fun loadMoreAfterPauseAndResumeAsksForTheNextPage() {
        val source = Source(last = 5)
        show(source)
        refresh.autoLoadMore(); idle()
        // Pausing and resuming must keep the page counter: the next load-more asks for page 3, not
        // page 1 or 2.
        manager.postEvent("ON_VIEW_PAUSE_EVENT", true)
        manager.postEvent("ON_VIEW_RESUME_EVENT", true)
        refresh.autoLoadMore(); idle()
        assertEquals(listOf(1, 2, 3), source.pages)
    }

    @Test fun anEmptyLoadShowsTheErrorViewWhoseTapRefreshes() {
        val source = Source(last = 0)
        show(source)
        // An empty first page shows the error view; a tap on it reloads firstPage, so page 1 is
        // requested twice.
        val error = view.getChildAt(1)
        assertEquals(View.VISIBLE, error.visibility)
        error.performClick()
        assertEquals(listOf(1, 1), source.pages)
    }

    private companion object {
        /**
         * Builds one card holding a single section with the given title, like count 12345, hot
         * label "热播", two tags and 12 episodes; every other field is blank, zero or false.
         */
        fun card(title: String) = CardInfo("", "", "", 0, "", "", false, "", "", false, "", listOf(
            SectionInfo(1, title, 0, 12345, "", 0, "", "", "热播", "", 0, 0, false, false, "",
                listOf(model.TagInfo("古装"), model.TagInfo("逆袭")), episodeCount = 12)))
    }
}
