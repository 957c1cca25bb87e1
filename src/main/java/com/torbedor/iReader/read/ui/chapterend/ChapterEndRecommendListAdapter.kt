/*
 * Backs the chapter-end recommendation list. setData replaces the books, and each row is built in
 * code. It is bound with the book's name, an optional author, and a shelf label read live from the
 * bookshelf. Taps and each row's showing go to the one OnItemListener set on it.
 */
package com.torbedor.iReader.read.ui.chapterend

import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.read.Config.ReadConfig
import recommend.RecommendBean

/** The chapter-end list: a book's name and author, and its add-to-shelf button. */
class ChapterEndRecommendListAdapter : RecyclerView.Adapter<ChapterEndRecommendListAdapter.Holder>() {

    interface OnItemListener<T> {
        fun onItemClick(i: Int, book: T?)
        fun onAddShelfClick(i: Int, book: T?)
        fun onItemShow(i: Int, book: T?)
    }

    class Holder(val row: LinearLayout, val name: TextView, val shelf: TextView) : RecyclerView.ViewHolder(row)

    private val books = ArrayList<RecommendBean.Book>()
    private var listener: OnItemListener<RecommendBean.Book>? = null
    private var textColor = 0xFF222222.toInt()

    fun setOnItemListener(listener: OnItemListener<RecommendBean.Book>) {
        this.listener = listener
    }

    /**
     * A null list just empties the adapter.
     */
    fun setData(list: List<RecommendBean.Book>?) {
        books.clear()
        list?.let { books.addAll(it) }
        notifyDataSetChanged()
    }

    /**
     * Gives -1 when no book has that id.
     */
    fun indexOfBook(id: Int): Int = books.indexOfFirst { it.id == id }

    /** The book's button now reads "已在书架". */
    fun notifyBookAdded(pos: Int, view: ChapterEndRecommendBookView) {
        // Rebinding row pos rereads the bookshelf in onBindViewHolder, which is what turns its
        // label.
        notifyItemChanged(pos)
    }

    /**
     * Only the colour is kept; the full rebind repaints every row with it.
     */
    fun applyTheme(theme: ReadConfig) {
        textColor = theme.fontColor
        notifyDataSetChanged()
    }

    override fun getItemCount() = books.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val row = LinearLayout(parent.context)
        row.gravity = Gravity.CENTER_VERTICAL
        row.setPadding(0, 16, 0, 16)
        val name = TextView(parent.context)
        val shelf = TextView(parent.context)
        row.addView(name, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        row.addView(shelf)
        row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return Holder(row, name, shelf)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val book = books[position]
        // E.g. name "A" with author "B" reads "A · B"; a null or empty author shows just "A".
        holder.name.text = if (book.author.isNullOrEmpty()) book.name else "${book.name} · ${book.author}"
        holder.name.setTextColor(textColor)
        holder.shelf.text = if (PluginRely.isExistInBookshelf(book.id)) "已在书架" else "加入书架"
        holder.shelf.setTextColor(textColor)
        // The position is read when tapped, not captured at bind, so it stays right if rows have
        // moved since.
        holder.name.setOnClickListener { listener?.onItemClick(holder.adapterPosition, book) }
        holder.shelf.setOnClickListener { listener?.onAddShelfClick(holder.adapterPosition, book) }
        // Fires on every bind, so a row scrolled away and back reports again.
        listener?.onItemShow(position, book)
    }
}
