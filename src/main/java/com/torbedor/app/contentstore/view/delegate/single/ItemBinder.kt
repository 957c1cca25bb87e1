/*
 * Adapts multitype's delegate so subclasses only build a row view and bind an item. The holder is
 * an anonymous ViewHolder around the view from onCreateView, and binding passes straight to
 * onBindView.
 */
package com.torbedor.app.contentstore.view.delegate.single

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewDelegate

/** A multitype delegate that makes a plain row view and binds an item into its holder. */
internal abstract class ItemBinder<T> : ItemViewDelegate<T, RecyclerView.ViewHolder>() {
    abstract fun onCreateView(inflater: LayoutInflater, parent: ViewGroup): View
    abstract fun onBindView(holder: RecyclerView.ViewHolder, item: T)

    /**
     * The holder keeps no fields, so subclasses reach their views through holder.itemView.
     */
    override fun onCreateViewHolder(context: Context, parent: ViewGroup): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(onCreateView(LayoutInflater.from(context), parent)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: T) = onBindView(holder, item)
}
