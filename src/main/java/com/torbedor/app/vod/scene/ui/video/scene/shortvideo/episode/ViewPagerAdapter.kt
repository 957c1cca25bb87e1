/*
 * Splits the album's episodes into picker pages of PAGE_SIZE, each a fragment holding a six-column
 * grid of number cells. The adapter hands every page it creates the album info, the listener and
 * the full cell list, and each page slices out its own range. Tapping a cell reports its
 * zero-based place to the listener and dismisses the dialog fragment the page sits in. Created
 * pages are kept in fragments, keyed by position, so their items or selection can be updated
 * later.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.torbedor.app.vod.scene.R
import data.ShortVideoItem
import util.DensityUtil
import kotlin.math.min

/** The picker's pages, 30 episodes each; [fragments] holds the made pages by position. */
class ViewPagerAdapter(
    fragment: Fragment,
    private val info: EpisodeInfo?,
    private val listener: ChooseEpisodeListener?,
    private val items: List<EpisodeItem>,
    @Suppress("unused") private val dataSource: EpisodeDataSource<ShortVideoItem>?
) : FragmentStateAdapter(fragment) {
    /**
     * Keyed by position as a Long. Entries are only added, so a page created again replaces the
     * older one at its key.
     */
    val fragments = HashMap<Long, EpisodePageFragment>()

    /**
     * Ceiling division. For example, 61 episodes at 30 a page give (61 + 29) / 30 = 3 pages. With
     * no info there are 0 pages.
     */
    override fun getItemCount() = ((info?.episodeCount ?: 0) + PageIndexUtil.PAGE_SIZE - 1) / PageIndexUtil.PAGE_SIZE

    override fun createFragment(position: Int): Fragment = EpisodePageFragment().also {
        it.info = info
        it.listener = listener
        it.bindItems(position, items)
        fragments[position.toLong()] = it
    }

    /** One page: a grid of episode numbers; the current one is marked, locked ones show a lock. */
    class EpisodePageFragment : Fragment() {
        var info: EpisodeInfo? = null
        var listener: ChooseEpisodeListener? = null
        private var cells: List<EpisodeItem> = emptyList()
        /**
         * Reads cells and info at bind time, so rebinding after either changes shows the new
         * state.
         */
        private val grid = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = cells.size
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                TextView(parent.context).apply {
                    gravity = Gravity.CENTER
                    layoutParams = RecyclerView.LayoutParams(-1, DensityUtil.dpToPx(48).toInt())
                }) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val cell = cells[position]
                // info.index is zero-based and order is one-based, so order 5 is current when
                // index is 4.
                val current = cell.order - 1 == info?.index
                (holder.itemView as TextView).apply {
                    text = "${cell.order}"
                    setTextColor(if (current) Color.parseColor("#FF3062") else Color.parseColor("#333333"))
                    // Shows a lock icon at the end of the text for cells that are not unlocked.
                    setCompoundDrawablesWithIntrinsicBounds(0, 0, if (cell.unlocked) 0 else R.drawable.episode_lock, 0)
                    setOnClickListener {
                        // Reports order - 1, the same zero-based place EpisodeInfo.index uses.
                        listener?.onEpisodeSelected(cell.order - 1)
                        (parentFragment as? DialogFragment)?.dismiss()
                    }
                }
            }
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            RecyclerView(inflater.context).apply {
                // Six cells per row.
                layoutManager = GridLayoutManager(inflater.context, 6)
                adapter = grid
            }

        fun bindItems(page: Int, items: List<EpisodeItem>) {
            val start = page * PageIndexUtil.PAGE_SIZE
            // Example: page 2 of 65 items takes items 60 to 64. A start past the end gives no
            // cells. toList copies the slice, so later changes to the source list do not show
            // through.
            cells = if (start < items.size) items.subList(start, min(start + PageIndexUtil.PAGE_SIZE, items.size)).toList() else emptyList()
            grid.notifyDataSetChanged()
        }

        fun bindCurrentItems(page: Int, items: List<EpisodeItem>) = bindItems(page, items)

        fun updateSelection(old: Int, index: Int) {
            // Redraws only the old and new current cells, if they are on this page. The colour is
            // read from info.index, which must already hold the new place.
            cells.indexOfFirst { it.order - 1 == old }.takeIf { it >= 0 }?.let { grid.notifyItemChanged(it) }
            cells.indexOfFirst { it.order - 1 == index }.takeIf { it >= 0 }?.let { grid.notifyItemChanged(it) }
        }
    }
}
