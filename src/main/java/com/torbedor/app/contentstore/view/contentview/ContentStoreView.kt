/*
 * Stacks a SmartRefreshLayout wrapping a RecyclerView, an error view and a loading view in one
 * FrameLayout, with the later two drawn on top. The loading view shows until the first showItems
 * call, which swaps in the list or, for an empty list, the error view. Refresh and load-more
 * gestures, plus a tap on the error view, are forwarded to the listeners set from outside.
 */
package com.torbedor.app.contentstore.view.contentview

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewDelegate
import com.torbedor.app.contentstore.view.adpter.ContentStoreAdapter
import com.torbedor.app.contentstore.widget.ContentErrorView
import com.torbedor.app.contentstore.widget.ContentLoadingView
import com.torbedor.ui.smartrefresh.SmartRefreshLayout
import kotlin.jvm.JvmOverloads
import listener.OnLoadMoreListener
import listener.OnRefreshListener

class ContentStoreView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    customerRecyclerSetter: (RecyclerView) -> Unit = {},
    customerRefreshSetter: (SmartRefreshLayout) -> Unit = {}
) : FrameLayout(context, attrs, defStyleAttr) {

    val adapter = ContentStoreAdapter()
    private var refreshListener: OnRefreshListener? = null
    private var loadMoreListener: OnLoadMoreListener? = null
    // Backing list handed to the adapter; items exposes it read-only to callers.
    private val itemList = mutableListOf<Any>()

    val items: List<Any> get() = itemList

    // Must be declared before refreshLayout, whose initializer adds it to the refresh layout.
    val recyclerView = RecyclerView(context).apply {
        layoutManager = LinearLayoutManager(context)
        adapter = this@ContentStoreView.adapter
    }

    private val refreshLayout = SmartRefreshLayout(context).apply {

        // Runs before the list is attached to the refresh layout.
        customerRecyclerSetter(recyclerView)

        setEnableRefresh(true)
        setEnableLoadMore(true)
        addView(
            recyclerView,
            SmartRefreshLayout.LayoutParams(-1, -1)
        )
        this@ContentStoreView.addView(this, FrameLayout.LayoutParams(-1, -1))
        setOnRefreshListener {
            notifyRefresh()
        }

        setOnLoadMoreListener {
            notifyLoadMore()
        }

        // Runs last, so it can replace the enable flags and listeners set above.
        customerRefreshSetter(this)
    }

    private val errorView = ContentErrorView(context).apply {
        visibility = View.GONE
    }.also {
        addView(it, FrameLayout.LayoutParams(-1, -1))
    }

    private val loadingView = ContentLoadingView(context).also {
        addView(it, FrameLayout.LayoutParams(-1, -1))
    }

    init {
        // Retry shows the loading view again and requests a refresh, which does nothing if no
        // refresh listener is set.
        errorView.setOnClickListener {
            errorView.visibility = View.GONE
            loadingView.visibility = View.VISIBLE
            notifyRefresh()
        }
    }

    private fun notifyLoadMore() {
        loadMoreListener?.onLoadMore(refreshLayout)
    }

    private fun notifyRefresh() {
        refreshListener?.onRefresh(refreshLayout)
    }

    fun <T> registerItemDelegates(
        clz: Class<T>,
        vararg delegates: ItemViewDelegate<T, *>,
        linker: (position: Int, item: T) -> Int
    ) {
        // The linker returns, for each item, an index into delegates that chooses how the item is
        // drawn.
        adapter.register(clz)
            .to(*delegates)
            .withLinker(linker)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun showItems(items: List<Any>) {
        loadingView.visibility = View.GONE
        if (items.isEmpty()) {
            errorView.visibility = View.VISIBLE
        } else {
            errorView.visibility = View.GONE
        }
        // The whole list is replaced, and both refresh and load-more spinners are stopped
        // whichever one started the load.
        itemList.clear()
        itemList.addAll(items)
        adapter.items = itemList
        adapter.notifyDataSetChanged()
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }

    fun setLoadMoreListener(listener: OnLoadMoreListener?) {
        loadMoreListener = listener
    }

    fun setNoMoreData(noMoreData: Boolean) {
        refreshLayout.setNoMoreData(noMoreData)
    }

    fun setRefreshListener(listener: OnRefreshListener?) {
        refreshListener = listener
    }
}
