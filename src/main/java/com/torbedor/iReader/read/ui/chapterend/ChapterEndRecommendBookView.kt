/*
 * Shows a list of recommended books at a chapter end, switching between a loading, empty or error
 * state and the content container. Data comes either from outside through onRecommendLoaded or
 * from the view's own RecommendFetcher, whose callbacks clear the loading flag and go to
 * showRecommend or showError. The host should call setMainBook before any request, setLayoutCore
 * so flings can turn pages, and onPageShown and resetPageShown as visibility changes, because
 * pageShown gates the exposure reports. Books added to the shelf from here are tracked by id, so
 * onShelfAdded refreshes only a row this view added. Clicks and exposures are sent to AdStatistics
 * as JSON events.
 */
package com.torbedor.iReader.read.ui.chapterend

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.dj.api.api.IMgr
import com.dj.api.component.ui.EmptyUI
import com.dj.sevenRead.R
import com.torbedor.iReader.Entrance.EntranceHelper
import com.torbedor.iReader.JNI.runtime.LayoutCore
import com.torbedor.iReader.adThird.AdStatistics
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.plugin.MineRely
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.tools.Util
import com.torbedor.iReader.ui.fetcher.RecommendFetcher
import com.torbedor.iReader.ui.window.Listener_Flying

import recommend.RecommendBean

import org.json.JSONObject

class ChapterEndRecommendBookView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * Null until setLayoutCore is called; the fling handlers use safe calls, so flings before that
     * do nothing.
     */
    private var layoutCore: LayoutCore? = null
    /**
     * Guards requestRecommend against overlapping fetches: it is set true before fetch and cleared
     * only by the fetcher's success or failure callback.
     */
    @Volatile
    private var loading = false
    /**
     * Every view reference is assigned in bindViews, which init runs first; reading one earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var rootLayout: FrameLayout
    private lateinit var contentContainer: LinearLayout
    private lateinit var tvTitle: TextView
    private lateinit var listContainer: FrameLayout
    private lateinit var recyclerWrapper: CustomTouchFrameLayout
    private lateinit var recyclerView: CustomTouchRecyclerView
    private lateinit var dividingLine: View
    private lateinit var exchangeLayout: LinearLayout
    private lateinit var exchangeIcon: ImageView
    private lateinit var exchangeText: TextView
    private lateinit var moreLayout: LinearLayout
    private lateinit var moreText: TextView
    private lateinit var moreIcon: ImageView
    private lateinit var stateContainer: FrameLayout

    /**
     * Both callbacks clear loading before touching the UI, so a retry from the error page or
     * another exchange tap can start a new fetch.
     */
    private val fetcher = RecommendFetcher(object : RecommendFetcher.Callback {
        override fun onSuccess(recommendBean: RecommendBean) {
            loading = false
            showRecommend(recommendBean)
        }

        override fun onFail() {
            loading = false
            showError()
        }
    })
    /**
     * Created in setupRecycler; calls made through the nullable reference are skipped while it is
     * absent.
     */
    private var adapter: ChapterEndRecommendListAdapter? = null

    /**
     * [recommendCount] 生命周期内已添加至书架的推荐书籍 bookId 列表，用于去重和定位刷新
     */
    private val recommendCount = ArrayList<Int>()

    /**
     * Null when the state container is missing or no EmptyUI.Factory is registered; the show
     * methods then only hide or show the content container.
     */
    private var emptyUi: EmptyUI? = null
    /**
     * The main book and chapter ids default to 0 and are sent as strings in every fetch, so
     * setMainBook must run before the first request.
     */
    private var mainBookId = 0
    private var mainBookName: String? = null
    private var mainChapterId = 0
    /**
     * True between onPageShown and resetPageShown; while it is false, exposure and item show
     * events are not reported.
     */
    private var pageShown = false
    /**
     * Set by the exchange button and passed as the third fetch argument; only onRecommendLoaded
     * clears it, so a retry after an exchange tap still passes true.
     */
    private var exchanging = false

    /**
     * Order matters: views must be bound before createEmptyPage reads stateContainer and before
     * setupRecycler configures recyclerView.
     */
    init {
        val view = LayoutInflater.from(context).inflate(R.layout.chapter_end_recommend, this)
        bindViews(view)
        emptyUi = createEmptyPage(stateContainer)
        bindListeners()
        setupRecycler()
    }

    private fun bindViews(view: View) {
        rootLayout = view.findViewById(R.id.root)
        contentContainer = view.findViewById(R.id.content_container)
        tvTitle = view.findViewById(R.id.tv_title)
        listContainer = view.findViewById(R.id.list_container)
        recyclerWrapper = view.findViewById(R.id.recycler_wrapper)
        recyclerView = view.findViewById(R.id.recycler_view)
        dividingLine = view.findViewById(R.id.dividing_line)
        exchangeLayout = view.findViewById(R.id.ll_exchange)
        exchangeIcon = view.findViewById(R.id.iv_exchange)
        exchangeText = view.findViewById(R.id.tv_exchange)
        moreLayout = view.findViewById(R.id.ll_more)
        moreText = view.findViewById(R.id.tv_more)
        moreIcon = view.findViewById(R.id.iv_more)
        stateContainer = view.findViewById(R.id.state_container)
    }

    private fun bindListeners() {
        exchangeLayout.setOnClickListener { view->
            if (Util.inQuickClick()) {
                return@setOnClickListener
            }

            // The flag is set before requestRecommend reads it; if a fetch is already running, the
            // request is dropped but the flag stays set.
            exchanging = true
            reportClick("换书按钮", "换一换")
            requestRecommend()
        }

        moreLayout.setOnClickListener { view->
            if (Util.inQuickClick()) {
                return@setOnClickListener
            }

            reportClick("找更多免费小说", null)
            // Opens the main page on the tab index that MineRely resolves for the bookstore key.
            PluginRely.jumpToMainPage(
                PluginRely.getCurrActivity(), MineRely.parseTabIndex(
                    "bookstore"
                )
            )
        }

        // Horizontal flings on the list turn reader pages: left goes to the next page and right to
        // the previous one.
        recyclerView.setFlyingListener(object : Listener_Flying {
            override fun onFlyingLeft() {
                layoutCore?.onNextPage(0, 0)
            }

            override fun onFlyingRight() {
                layoutCore?.onPrevPage(0, 0)
            }
        })
    }

    private fun setupRecycler() {
        recyclerView.layoutManager = LinearLayoutManager(context)
        adapter = ChapterEndRecommendListAdapter()
        adapter?.setOnItemListener(object : ChapterEndRecommendListAdapter.OnItemListener<RecommendBean.Book> {
            override fun onItemClick(
                i: Int,
                book: RecommendBean.Book?
            ) {
                if (Util.inQuickClick()) {
                    return
                }

                // A missing book or an empty url ends the click silently, with no click event
                // reported.
                if (book == null) {
                    return
                }

                val url = book.url
                if (url.isNullOrEmpty()) {
                    return
                }

                reportClick("章尾页推荐书籍", "点击书籍", book.id.toString(), book.name)
                EntranceHelper.openUrl(book.url, null)
            }

            override fun onAddShelfClick(
                i: Int,
                book: RecommendBean.Book?
            ) {
                if (Util.inQuickClick()) {
                    return
                }

                book ?: return

                // If the book is already on the shelf, only a toast is shown and the report
                // content differs; no second add request is sent.
                val content: String
                if (isInBookshelf(book.id)) {
                    APP.showToast("已加入书架")
                    content = "点击“已加入书架”按钮"
                } else {
                    addBookToShelf(book.id)
                    content = "点击“加入书架”按钮"
                }

                reportClick("章尾页推荐书籍", content, book.id.toString(), book.name)
            }

            override fun onItemShow(i: Int, book: RecommendBean.Book?) {
                book ?: return

                // Item shows are dropped while the page is not shown; onPageShown calls
                // notifyDataSetChanged once it is.
                if (!pageShown) {
                    return
                }

                reportGetContent("章尾页推荐书籍", null, book.id.toString(), book.name)
            }

        })
        recyclerView.adapter = adapter
        // Runs after the adapter is created, so adapter?.applyTheme reaches the new adapter.
        applyTheme()
    }

    /**
     * 是否已在书架中
     */
    private fun isInBookshelf(book: Int): Boolean {
        return PluginRely.isExistInBookshelf(book)
    }

    /**
     * 将指定书籍加入书架：写入标记信息并通过 PluginRely 发起加架，同时记入 [recommendCount]
     */
    private fun addBookToShelf(bookId: Int) {
        // The id is recorded once even on repeated taps, so onShelfAdded can tell this add apart
        // from shelf adds made elsewhere.
        if (!recommendCount.contains(bookId)) {
            recommendCount.add(bookId)
        }
        // The marker is stored with an empty Bundle before the add request is issued; for book 123
        // the key is "123_read_end_recommend_add_bookshelf".
        PluginRely.putRecommendInfo(buildAddShelfKey(bookId.toString()), Bundle())
        PluginRely.addToBookShelf(bookId)
    }

    /**
     * Remove the local marker only for user-triggered add-shelf operations.
     */
    fun onShelfAdded(id: Int, success: Boolean) {
        // Results for books not added from this view are ignored. The id is removed before success
        // is checked, so after a failed add a new tap sends the add again.
        if (!recommendCount.contains(id)) {
            return
        }

        recommendCount.remove(id)
        if (!success) {
            return
        }

        // Stops when there is no adapter or the returned index is negative.
        val pos = adapter?.indexOfBook(id) ?: return
        if (pos < 0) {
            return
        }

        // The toast shows only if notifyBookAdded returns without throwing; any exception is
        // swallowed.
        runCatching {
            adapter?.notifyBookAdded(pos, this)
        }.onSuccess {
            APP.showToast("已加入书架")
        }
    }

    /**
     * 重置页面展示标记
     */
    fun resetPageShown() {
        pageShown = false
    }

    /**
     * 应用当前阅读主题配置，更新容器背景与文字颜色，并同步刷新列表内每项书籍的表现
     */
    fun applyTheme() {
        // Does nothing without a theme config, so the previous colors stay in place.
        val theme = PluginRely.getCurrentReadThemeConfig() ?: return
        adapter?.applyTheme(theme)

        val color = theme.fontColor
        val isNightMode = theme.isNightMode

        tvTitle.setTextColor(color)
        // The list background uses an 8dp corner radius converted to pixels, and its fill color is
        // chosen by night mode.
        val f = Util.dipToPixel(context, 8f)
        listContainer.background = Util.getShapeRoundBg(
            0,
            0,
            f,
            if (isNightMode) -15000805 else 221459251
        )
        dividingLine.setBackgroundColor(if (isNightMode) 452984831 else 221459251)

        // Both icons are tinted with the theme font color so they match the text beside them.
        val dex = resources.getDrawable(R.drawable.ic_chapter_end_recommend_exchange)
        dex.setTint(color)
        exchangeIcon.background = dex
        exchangeText.setTextColor(color)

        moreText.alpha = .5f
        moreText.setTextColor(color)
        val dmore = resources.getDrawable(R.drawable.ic_chapter_end_recommend_more)
        dmore.setTint(color)
        moreIcon.background = dmore
    }

    /**
     * 标记已展示并上报页面进入及推荐内容曝光
     */
    fun onPageShown() {
        // Set before reporting, so exposures and item shows after this point are counted. Exposure
        // is reported only while content is visible; in the loading, empty or error state only the
        // enter event is sent.
        pageShown = true
        reportEnterPage(mainBookId.toString(), mainBookName)
        if (contentContainer.visibility == View.VISIBLE) {
            reportExposure()
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * 设置当前阅读的主书籍信息（书籍 ID、书名、章节 ID），用于请求推荐接口时传参
     */
    fun setMainBook(id: Int, name: String?, chapterId: Int) {
        mainBookId = id
        mainBookName = name
        mainChapterId = chapterId
    }

    /**
     * 注入排版引擎实例，用于推荐条目横向翻页时驱动阅读翻页
     */
    fun setLayoutCore(layoutCore: LayoutCore) {
        this.layoutCore = layoutCore
    }

    /**
     * 接收外部传入的推荐数据：有效时直接展示，为空时自动触发重新请求
     */
    fun onRecommendLoaded(recommendBean: RecommendBean?) {
        // Clears the exchange flag, so later fetches pass false. Null or empty data falls back to
        // the view's own fetch, which shows loading and then content, empty or error.
        exchanging = false
        if (recommendBean != null && recommendBean.hasData()) {
            showRecommend(recommendBean)
            return
        }

        requestRecommend()
    }

    /**
     * 将推荐数据绑定到列表：更新标题、重置滚动位置，并在页面已可见时上报曝光
     */
    private fun bindRecommend(recommendBean: RecommendBean) {
        tvTitle.text = recommendBean.title
        if (recommendBean.hasData()) {
            // Scrolls to the top before setData, so a new batch starts at its first item.
            recyclerView.scrollToPosition(0)
        }
        adapter?.setData(recommendBean.books)
        // When data arrives before the page is shown, the exposure is sent later by onPageShown.
        if (pageShown) {
            reportExposure()
        }
    }

    /**
     * 根据推荐业务对象切换视图状态：有数据展示内容并绑定，无数据显示空页
     */
    private fun showRecommend(recommendBean: RecommendBean) {
        if (recommendBean.hasData()) {
            showContent()
            bindRecommend(recommendBean)
        } else {
            showEmpty()
        }
    }

    private fun buildAddShelfKey(bookId: String): String {
        return "${bookId}_read_end_recommend_add_bookshelf"
    }

    private fun requestRecommend() {
        // A call made while a fetch is running is dropped, not queued.
        if (loading) {
            return
        }

        loading = true
        // The loading state hides the content container until the fetch callback picks the next
        // state.
        showLoading()
        fetcher.fetch(
            (mainBookId.toString()), (mainChapterId.toString()), exchanging
        )
    }

    private fun retryRequest() {
        requestRecommend()
    }

    private fun showLoading() {
        emptyUi?.onLoading()
        Util.hideView(contentContainer)
    }

    private fun showEmpty() {
        emptyUi?.onNone()
        Util.hideView(contentContainer)
    }

    private fun showError() {
        emptyUi?.onError()
        Util.hideView(contentContainer)
    }

    private fun showContent() {
        emptyUi?.hide()
        Util.showViews(contentContainer)
    }

    private fun createEmptyPage(group: ViewGroup?): EmptyUI? {
        group ?: return null
        val factory = IMgr.getMgr().get(EmptyUI.Factory::class.java) ?: return null

        val emptyUI = factory.create(group)
        emptyUI.setNoneTipText("网络出错，请检查网络连接")
        emptyUI.setErrorBtnText("重新连接")
        // The error button calls retryRequest, which does nothing while a fetch is still loading.
        emptyUI.onErrorClick { v->
            retryRequest()
        }
        return emptyUI
    }

    private fun reportEnterPage(bookId: String?, bookName: String?) {
        // Any Exception while building or sending the event is swallowed. book_name and book_id
        // are added only when they are not empty.
        try {
            val params = JSONObject()
            params.put("position", "章尾推荐页")
            params.put("page_type", getPageType())
            params.put("page", getPageName())
            if (!TextUtils.isEmpty(bookName)) {
                params.put("book_name", bookName)
            }
            if (!TextUtils.isEmpty(bookId)) {
                params.put("book_id", bookId)
            }
            AdStatistics.track("enter_chapterendrecommend_page", params)
        } catch (e: Exception) {
        }
    }

    private fun reportGetContent(
        position: String?, content: String?, bookId: String? = null, bookName: String? = null
    ) {
        try {
            val params = JSONObject()
            params.put("page_type", getPageType())
            params.put("page", getPageName())
            if (!TextUtils.isEmpty(position)) {
                params.put("position", position)
            }
            if (!TextUtils.isEmpty(bookName)) {
                params.put("book_name", bookName)
            }
            if (!TextUtils.isEmpty(bookId)) {
                params.put("book_id", bookId)
            }
            if (!TextUtils.isEmpty(content)) {
                params.put("content", content)
            }
            // mainBookId is an Int, so its string is never empty and main_book_id is always sent,
            // as "0" before setMainBook.
            if (!TextUtils.isEmpty(mainBookId.toString())) {
                params.put("main_book_id", mainBookId.toString())
            }
            if (!TextUtils.isEmpty(mainBookName)) {
                params.put("main_book_name", mainBookName)
            }
            AdStatistics.track("get_chapterendrecommend_content", params)
        } catch (e: Exception) {
        }
    }

    private fun reportClick(
        position: String?,
        content: String?,
        bookId: String? = null,
        bookName: String? = null
    ) {
        // Optional fields are added only when not empty; the more button passes null content, so
        // its click event has no content field.
        try {
            val params = JSONObject()
            params.put("page_type", getPageType())
            params.put("page", getPageName())
            if (!TextUtils.isEmpty(position)) {
                params.put("position", position)
            }
            if (!TextUtils.isEmpty(content)) {
                params.put("content", content)
            }
            if (!TextUtils.isEmpty(bookName)) {
                params.put("book_name", bookName)
            }
            if (!TextUtils.isEmpty(bookId)) {
                params.put("book_id", bookId)
            }
            if (!TextUtils.isEmpty(mainBookId.toString())) {
                params.put("main_book_id", mainBookId.toString())
            }
            if (!TextUtils.isEmpty(mainBookName)) {
                params.put("main_book_name", mainBookName)
            }
            AdStatistics.track("click_chapterendrecommend_content", params)
        } catch (e: Exception) {
        }
    }

    /**
     * Sends one content event for the exchange button and one for the more button, both times a
     * new binding arrives while the page is shown and on onPageShown.
     */
    private fun reportExposure() {
        reportGetContent("换书按钮", "换一换")
        reportGetContent("找更多免费小说", null)
    }

    /**
     * The page name and type are fixed strings shared by every event this view sends.
     */
    private fun getPageName(): String {
        return "章尾推荐页"
    }

    private fun getPageType(): String {
        return "chapterendrecommend"
    }
}
