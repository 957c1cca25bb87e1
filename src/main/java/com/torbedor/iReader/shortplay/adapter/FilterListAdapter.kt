/*
 * Shows channel titles as text rows and tracks one selected index. Bind paints the selected row in
 * the accent colour and every other row in grey. A tap finds the row's current index, redraws all
 * rows with it selected, then reports it. Holder is shared with the dialog's channel list adapter.
 */
package com.torbedor.iReader.shortplay.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dj.model.DjLocalChannelItem
import com.dj.sevenRead.R

/** The horizontal channel strip; the selected channel is shown highlighted. */
class FilterListAdapter : RecyclerView.Adapter<FilterListAdapter.Holder>() {
    private var data: List<DjLocalChannelItem> = emptyList()
    private var selected = -1
    private var onItemClick: ((Int) -> Unit)? = null

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    fun setData(list: List<DjLocalChannelItem>) {
        data = list
        notifyDataSetChanged()
    }

    fun setOnItemClick(listener: (Int) -> Unit) {
        onItemClick = listener
    }

    /**
     * Changes only the field, so rows already on screen keep their colours until their next bind;
     * selectPosition also redraws.
     */
    fun setSelectedPosition(position: Int) {
        selected = position
    }

    fun selectPosition(position: Int) {
        selected = position
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_short_play_filter, parent, false) as TextView)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.text.text = data[position].titleValue
        holder.text.setTextColor(if (position == selected) Color.parseColor("#E8554D") else Color.parseColor("#333333"))
        holder.text.setOnClickListener {
            val pos = holder.bindingAdapterPosition
            // NO_POSITION (-1) means the row is no longer tied to an item, for example while it is
            // being removed, so the tap is dropped.
            if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
            selectPosition(pos)
            onItemClick?.invoke(pos)
        }
    }

    override fun getItemCount() = data.size
}
