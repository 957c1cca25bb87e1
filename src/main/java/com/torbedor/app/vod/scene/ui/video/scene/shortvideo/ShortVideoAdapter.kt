/*
 * Turns a list of episodes into full-screen pager pages. Each page has its own BlockManager, which
 * keeps a link to the page view's manager and holds a tree of blocks: a video area, an overlay
 * with a side column, double-click handling, and the detail delegate's click block when one
 * exists. On bind, the page receives its episode as data and a bind event. The SDK's light player
 * view is made lazily per page and stored in a view tag, so a recycled page reuses it.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.series.SeriesDetailResponsePage.EpisodeItem
import com.bytedance.android.dy.sdk.DouYinSDK
import com.bytedance.android.dy.sdk.api.series.light.ISeriesLightLayout
import com.bytedance.android.dy.sdk.api.series.model.SeriesLightViewConfig
import com.torbedor.app.view.block.BlockGroup
import com.torbedor.app.view.block.BlockManager
import com.torbedor.app.view.block.getBlockManager
import com.torbedor.app.vod.scene.R
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.*
import data.ShortVideoItem
import util.DensityUtil

/**
 * One page per episode, each built from blocks under its own BlockManager. The page view carries
 * that manager (R.id.light_fragmentManager) and the SDK's light layout (R.id.video_view).
 */
class ShortVideoAdapter : RecyclerView.Adapter<ShortVideoAdapter.Holder>() {
    /**
     * JvmName renames the property getter so it does not clash with getItems() on the JVM.
     */
    @get:JvmName("itemsValue")
    var items: List<ShortVideoItem> = emptyList()
        private set

    fun getItems(): List<ShortVideoItem> = items

    /**
     * Only swaps the list. The caller has to notify the adapter of the change.
     */
    fun setItems(items: List<ShortVideoItem>) {
        this.items = items
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val context = parent.context
        // The RecyclerView's parent view is where the page-level block manager is looked up. It is
        // stored under parent_block_manager, as null when no manager is found.
        val pageBlocks = (parent.parent as? View)?.getBlockManager()
        val manager = BlockManager(context)
        manager.putValue("parent_block_manager", pageBlocks)
        val video = VideoViewParentBlock()
        // Children of the video block, in the order they are added.
        video.addBlock(CoverBlock()).addBlock(LoadingBlock()).addBlock(BottomPlaceBlock()).addBlock(SeekBlock())
        val column = object : BlockGroup() {
            override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?): View =
                LinearLayout(context).apply {
                    orientation = LinearLayout.VERTICAL
                    // Wraps its content and is anchored to the overlay root's end, with its bottom
                    // above the immerse view. Margins are 12dp on the right and 60dp at the
                    // bottom.
                    layoutParams = ConstraintLayout.LayoutParams(-2, -2).apply {
                        endToEnd = R.id.constraint_root
                        bottomToTop = R.id.item_immerse
                        rightMargin = DensityUtil.dpToPx(12).toInt()
                        bottomMargin = DensityUtil.dpToPx(60).toInt()
                    }
                }
        }
        column.addBlock(LikeBlock()).addBlock(CollectBlock())
        val overlay = object : BlockGroup() {
            override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?): View =
                ConstraintLayout(context).apply {
                    // Gets this id so the column's endToEnd constraint resolves against this
                    // layout.
                    id = R.id.constraint_root
                    layoutParams = RelativeLayout.LayoutParams(-1, -1)
                }
        }
        overlay.addBlock(MaskBlock()).addBlock(ImmerseBlock()).addBlock(EpisodeBlock())
            .addBlock(column).addBlock(BottomUnlockBlock()).addBlock(LazyUIBlock())
        manager.addBlock(video).addBlock(overlay).addBlock(DoubleClickBlock())
        // Only pages whose page view carries a detail delegate get the click block.
        pageBlocks?.getData(ShortVideoPageView::class.java)?.detailDelegate?.let { manager.addBlock(it.newClickBlock()) }
        // The !! throws if bindView returns null.
        val root = manager.bindView(RelativeLayout(context))!!
        root.layoutParams = RecyclerView.LayoutParams(-1, -1)
        // Stores the manager on the view under this tag key.
        root.setTag(R.id.light_fragmentManager, manager)
        return Holder(root, manager, video)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // The cast throws for any item that is not an episode item.
        val item = items[position] as EpisodeItem
        // Unbinds the SDK layout the recycled page last used before new data arrives. layout()
        // creates the layout first when the page has none yet.
        holder.layout()?.unBind()
        // Reset on every bind, before the data and the bind event reach the page's blocks.
        item.hasBind = false
        holder.manager.putData(item)
        holder.manager.postEvent("view_holder_bind", true)
    }

    class Holder(view: View, val manager: BlockManager, private val video: VideoViewParentBlock) : RecyclerView.ViewHolder(view) {
        /** The SDK's layout for this page, made once the SDK has its light player. */
        fun layout(): ISeriesLightLayout? {
            (itemView.getTag(R.id.video_view) as? ISeriesLightLayout)?.let { return it }
            // When the SDK returns no layout, nothing is cached, so the next call tries again.
            val layout = DouYinSDK.getInstance().createSeriesLightView(SeriesLightViewConfig(itemView.context)) ?: return null
            // Inserted at index 0, beneath the video block's other children. The step is skipped
            // when that block has no layout, but the tag is still set.
            video.layout?.addView(layout.view, 0, ViewGroup.LayoutParams(-1, -1))
            itemView.setTag(R.id.video_view, layout)
            return layout
        }
    }
}
