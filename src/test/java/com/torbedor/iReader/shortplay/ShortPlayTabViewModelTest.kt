/*
 * Drives the short-play tab view model against a local mock server. It checks the channel list,
 * the paged feed sections, how cursors pass from one page to the next, how errors are handled, and
 * the text helpers on a play. The server address goes in through the "ireader.server" system
 * property before any request, and each test queues the reply it expects. Results arrive as
 * LiveData values posted off the test thread, so await polls after idling the main looper.
 */
package com.torbedor.iReader.shortplay

import android.os.Looper
import androidx.lifecycle.MutableLiveData
import app.dj.model.DjLocalShortPlay
import com.torbedor.router.api.Router
import com.torbedor.utils.AppContextHolder
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.InetAddress
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ShortPlayTabViewModelTest {
    private val server = MockWebServer()
    /**
     * JUnit creates a new test instance for each test method, so hasMore and any stored cursors
     * start fresh in every test.
     */
    private val vm = ShortPlayTabViewModel()

    @Before fun setUp() {
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        // trimEnd removes the trailing slash from the server root, so the base address has no
        // trailing slash.
        System.setProperty("ireader.server", server.url("/").toString().trimEnd('/'))
        AppContextHolder.setContext(RuntimeEnvironment.getApplication())
        Router.init()
    }

    @After fun tearDown() {
        System.clearProperty("ireader.server")
        server.shutdown()
    }

    /**
     * Polls up to 100 times, idling the main looper and then sleeping 30 ms, which gives about
     * three seconds. A null value counts as not posted yet, so a caller must set the LiveData to
     * null before waiting for its next value.
     */
    private fun <T> MutableLiveData<T>.await(): T {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            value?.let { return it }
            Thread.sleep(30)
        }
        throw AssertionError("no value posted")
    }

    /**
     * Wraps a payload in the reply envelope: code 0, an empty msg, and the payload under body.
     */
    private fun reply(body: String) = server.enqueue(MockResponse().setBody("""{"code":0,"msg":"","body":$body}"""))

    /**
     * The second content tag has an empty tag_value; the test below expects only the first tag to
     * remain after parsing.
     */
    private fun play(id: Int) = """{"id":$id,"short_play_name":"剧$id","current_count":60,"complete_status":2,"collect_count":12345,
        "content_tag":[{"tag_value":"甜宠"},{"tag_value":""}],"external_id":"7$id"}"""

    @Test fun channelsComeFromTheServer() {
        vm.navSource = "nav_x"
        reply("""{"preference_key":"p","list":[{"key":"k1","title":"推荐","source":2,"arithmetic_id":"a1"},{"key":"k2","title":"都市"}]}""")
        vm.loadTabData()
        val channels = vm.channelsLiveData.await()!!
        assertEquals(listOf("推荐", "都市"), channels.map { it.titleValue })
        assertEquals(2, channels[0].sourceValue)
        val request = server.takeRequest(5, TimeUnit.SECONDS)!!
        assertTrue(request.path!!.startsWith("/bookstore/local/visual/standard/nav/v2"))
        assertEquals("nav_x", request.requestUrl!!.queryParameter("from"))
    }

    @Test fun pagesCarryCursorsAndBillboardsSplit() {
        reply("""{"list":[{"id":"s1","component_type":"billboard_one_feed","short_plays":[${play(1)},${play(2)}]},
            {"id":"s2","short_plays":[]},{"id":"s3","short_plays":[${play(3)}]}],
            "page_info":{"current_page":1,"have_next_page":true,"start_cursor":5,"current_cursor":30}}""")
        vm.loadPageData("k1", "2", "a1", 1)
        val sections = vm.feedsLiveData.await()!!
        // The billboard section s1 becomes two entries that both have id s1, and the empty section
        // s2 is dropped. Across the entries the plays still come out in the order 1, 2, 3.
        assertEquals(listOf("s1", "s1", "s3"), sections.map { it.id })
        assertEquals(listOf(1, 2, 3), sections.flatMap { it.shortPlayerListAlias }.map { it.id })
        assertEquals(listOf("甜宠"), sections[0].shortPlayerList[0].contentTag.map { it.tag })
        assertTrue(vm.hasMore)
        // The first page sends no start_cursor.
        assertEquals(null, server.takeRequest(5, TimeUnit.SECONDS)!!.requestUrl!!.queryParameter("start_cursor"))

        // Clearing the value lets await tell the second page's post apart from the first one.
        vm.feedsLiveData.value = null
        reply("""{"list":[],"page_info":{"have_next_page":false}}""")
        vm.loadPageData("k1", "2", "a1", 2)
        assertTrue(vm.feedsLiveData.await()!!.isEmpty())
        assertFalse(vm.hasMore)
        val url = server.takeRequest(5, TimeUnit.SECONDS)!!.requestUrl!!
        // The second request carries the first reply's page_info cursors, start_cursor 5 and
        // current_cursor 30, together with page 2.
        assertEquals("5", url.queryParameter("start_cursor"))
        assertEquals("30", url.queryParameter("current_cursor"))
        assertEquals("2", url.queryParameter("page"))
    }

    @Test fun serverErrorsGiveEmptyLists() {
        // A 500 status on the feed and a body that is not JSON on the channels each post an empty
        // list rather than nothing.
        server.enqueue(MockResponse().setResponseCode(500))
        vm.loadPageData("k1", "2", "a1", 1)
        assertTrue(vm.feedsLiveData.await()!!.isEmpty())
        reply("not json")
        vm.loadTabData()
        assertTrue(vm.channelsLiveData.await()!!.isEmpty())
    }

    @Test fun cardTexts() {
        // A collectCount of 12345 is shown in units of ten thousand with one decimal, giving 1.2.
        // The favor count is not set in the constructor, so it shows 0.
        val p = DjLocalShortPlay(id = 1, currentCount = 60, completeStatus = 2, collectCount = 12345)
        assertEquals("1.2万人在追", p.getCollectCountText())
        assertEquals("全60集  已完结", p.getEpisodeCountText())
        assertEquals("60集", p.getItemDescText())
        assertEquals("0人喜欢", p.getFavorCountText())
    }
}
