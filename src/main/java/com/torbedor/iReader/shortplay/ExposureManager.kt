/*
 * Reports each adapter position once, when enough of its item view is on screen. The manager
 * registers itself as a scroll listener. It then waits for the first layout in which the
 * RecyclerView has children, captures the adapter there, sizes exposedFlags and runs a first
 * checkExposure. Later checks run on each scroll step while the user drags and again when
 * scrolling goes idle. A set flag stops further onExpose calls for its position until
 * resetExposure clears the flags.
 */
package com.torbedor.iReader.shortplay

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torbedor.iReader.tools.LOG

//曝光管理
class ExposureManager(
    var recyclerView: RecyclerView?,
    val onExpose: (position: Int) -> Unit
) : RecyclerView.OnScrollListener() {
    /**
     * Stays null until the first layout with children, so a checkExposure before then sees zero
     * items and exposes nothing.
     */
    private var adapter: RecyclerView.Adapter<*>? = null
    /**
     * True only while dragging. During a fling (settling) onScrolled skips the check, and the
     * following idle state catches up.
     */
    private var isScrolling = false
    var visibilityThreshold = 50  // 曝光阈值（%）

    // 状态记录数组
    var exposedFlags = BooleanArray(0)



    init {
        // 注册滚动监听
        recyclerView?.addOnScrollListener(this)

        // 添加全局布局监听器
        recyclerView?.viewTreeObserver?.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // 检查 recyclerView 是否已经有子视图
                    if (this@ExposureManager.recyclerView?.childCount != 0) {
                        // 取消监听器，防止重复调用
                        this@ExposureManager.recyclerView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                        adapter = this@ExposureManager.recyclerView?.adapter
                        LOG.E(TAG,"recyclerView 初始化完成，count : ${adapter?.itemCount}")

                        // Flags are first sized at the first layout with children. Positions added
                        // later are covered when checkExposure grows the array.
                        exposedFlags = BooleanArray(adapter?.itemCount ?: 0)
                        checkExposure()
                    }
                }
            })
    }

    companion object{
        const val TAG = "ExposureManager"
    }


    //item的曝露阈值
    private val visibleRect = Rect()
    private fun isViewExposed(view: View?): Boolean {
        // A null view fails, and getLocalVisibleRect returns false when the view is wholly off
        // screen. Otherwise the first clipped edge, tested in the order left, right, top, bottom,
        // alone decides the share. Example: width 200 and visible left 120 give 100 × 80/200 = 40,
        // which is below the default 50, so the view is not exposed.
        return view?.getLocalVisibleRect(visibleRect) == true &&
                ( 100 *if (visibleRect.left != 0) {
                    (view.width - visibleRect.left) / view.width.toDouble()
                } else if (visibleRect.right != view.width) {
                    visibleRect.right / view.width.toDouble()
                } else if (visibleRect.top != 0) {
                    (view.height - visibleRect.top) / view.height.toDouble()
                } else if (visibleRect.bottom != view.height) {
                    visibleRect.bottom / view.height.toDouble()
                } else {
                    1.0
                }
                        ) >= visibilityThreshold
    }


    // 获取可见位置范围
    private fun findVisiblePositions(layoutManager: RecyclerView.LayoutManager): Pair<Int, Int> {
        // LinearLayoutManager and its subclasses such as GridLayoutManager yield a range. Any
        // other manager gives (-1,-1), whose single position fails the index check, so nothing is
        // exposed.
        return when (layoutManager) {
            is LinearLayoutManager -> Pair(
                layoutManager.findFirstVisibleItemPosition(),
                layoutManager.findLastVisibleItemPosition()
            )

            else -> Pair(-1,-1)
        }
    }

    // 执行曝光检查
    fun checkExposure() {
        val layoutManager = recyclerView?.layoutManager ?: return
        val itemCount = adapter?.itemCount ?: 0
        // copyOf pads the new positions with false and keeps the existing flags. The array never
        // shrinks when the count drops.
        if (itemCount > exposedFlags.size) {
            exposedFlags = exposedFlags.copyOf(itemCount)
        }
        // 获取可见位置范围（需根据实际布局调整）
        val (firstVisible, lastVisible) = findVisiblePositions(layoutManager)
        LOG.E(TAG,"first : $firstVisible + last : $lastVisible")
        for (position in firstVisible..lastVisible) {
            // 防御性检查：防止越界
            if (position in exposedFlags.indices && !exposedFlags[position]) {
                // Returns null for a position that is not laid out. isViewExposed then returns
                // false, so the position is tried again on a later check.
                val viewHolder = layoutManager.findViewByPosition(position)
                if (isViewExposed(viewHolder)) {
                    // 标记曝光并触发回调
                    exposedFlags[position] = true
                    onExpose(position)
                }
            }
        }
    }


    // 滚动状态变化监听
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        isScrolling = (newState == RecyclerView.SCROLL_STATE_DRAGGING)
        // 滚动停止时触发曝光检测
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            checkExposure()
        }
    }

    // 实时滚动检测
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // 持续滚动时检测
        if (isScrolling) {
            checkExposure()
        }
    }

    // 手动重置曝光状态
    fun resetExposure() {
        // Only clears the flags. Items already on screen are reported again at the next
        // checkExposure, which this method does not start.
        exposedFlags.fill(false)
    }
}
