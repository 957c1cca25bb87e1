/*
 * Fills a grid from a plain list of short plays. An item with id -1001 is drawn with the end
 * layout instead of a play card. Play rows show title, episode count and cover, report taps
 * through onItemClick and report each bind through onItemExpose. setData only swaps the list, so
 * the view changes on the next notify call.
 */
package com.torbedor.iReader.shortplay.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dj.model.DjLocalShortPlay
import com.dj.sevenRead.R
import com.torbedor.app.image.api.loadImage

/** The short-play grid; the marker item (id -1001) ends a used-up channel and spans the row. */
class ShortPlayListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var data: List<DjLocalShortPlay> = emptyList()
    private var onItemClick: ((DjLocalShortPlay?, Int) -> Unit)? = null
    private var onItemExpose: ((DjLocalShortPlay?, Int) -> Unit)? = null

    fun setData(list: List<DjLocalShortPlay>) {
        data = list
    }

    fun setOnItemClick(listener: (DjLocalShortPlay?, Int) -> Unit) {
        onItemClick = listener
    }

    fun setOnItemExpose(listener: (DjLocalShortPlay?, Int) -> Unit) {
        onItemExpose = listener
    }

    /**
     * Returns 1, the marker's view type, so the grid's layout code can tell the marker row apart.
     */
    fun footerViewType() = TYPE_END

    override fun getItemViewType(position: Int) = if (data[position].id == END_ID) TYPE_END else TYPE_PLAY

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = if (viewType == TYPE_END) R.layout.item_short_play_end else R.layout.item_short_play
        // ViewHolder is abstract, so an empty anonymous subclass holds the view, and fields are
        // looked up by id on each bind.
        return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val play = data[position]
        // The marker row gets no fields, no click and no exposure report.
        if (play.id == END_ID) return
        val view = holder.itemView
        view.findViewById<TextView>(R.id.tv_title).text = play.shortPlayName
        view.findViewById<TextView>(R.id.tv_desc).text = play.getEpisodeCountText()
        view.findViewById<ImageView>(R.id.iv_cover).loadImage(play.coverUrl)
        // The position is read when tapped, so it stays correct after items move.
        view.setOnClickListener(View.OnClickListener { onItemClick?.invoke(play, holder.bindingAdapterPosition) })
        // This fires on every bind, so a card scrolled back into view is reported again.
        onItemExpose?.invoke(play, position)
    }

    override fun getItemCount() = data.size

    private companion object {
        const val END_ID = -1001
        const val TYPE_PLAY = 0
        const val TYPE_END = 1
    }
}
