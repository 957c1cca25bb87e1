/*
 * Drives the channel list inside a dialog, using the strip adapter's Holder and item layout.
 * setData treats null as an empty list. A tap stores the tapped index, redraws every row so only
 * that row is coloured, then passes the index to the listener.
 */
package com.torbedor.iReader.shortplay.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dj.model.DjLocalChannelItem
import com.dj.sevenRead.R

/** The channel grid of the filter dialog: a tap selects one channel (-1: none). */
class FilteDlgListAdapter : RecyclerView.Adapter<FilterListAdapter.Holder>() {
    private var data: List<DjLocalChannelItem> = emptyList()
    /**
     * -1 matches no position, so no row is highlighted until an index is set or tapped.
     */
    private var selectPos = -1
    private var onSelect: ((Int) -> Unit)? = null

    fun setData(list: List<DjLocalChannelItem>?) {
        data = list.orEmpty()
    }

    fun setSelectPos(pos: Int) {
        selectPos = pos
    }

    fun setOnItemSelectListener(listener: (Int) -> Unit) {
        onSelect = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        FilterListAdapter.Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_short_play_filter, parent, false) as TextView)

    override fun onBindViewHolder(holder: FilterListAdapter.Holder, position: Int) {
        holder.text.text = data[position].titleValue
        holder.text.setTextColor(if (position == selectPos) Color.parseColor("#E8554D") else Color.parseColor("#333333"))
        holder.text.setOnClickListener {
            // The index is read at tap time rather than bind time because rows can move after they
            // are bound.
            selectPos = holder.bindingAdapterPosition
            notifyDataSetChanged()
            onSelect?.invoke(selectPos)
        }
    }

    override fun getItemCount() = data.size
}
