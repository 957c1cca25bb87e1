/*
 * Builds each RecyclerView row for a CardInfo from a BlockManager that holds one SingleItemBlock,
 * and passes view-holder attach and bind steps on to it as events. onCreateView lets eventBlock
 * hook into the manager before the item block is added. It then returns the manager's view inside
 * a new FrameLayout. onBindView hands the item to the manager and then posts the bind event.
 */
package com.torbedor.app.contentstore.view.delegate.single

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import com.torbedor.app.view.block.BlockManager
import com.torbedor.app.view.block.getBlockManager

import model.CardInfo

internal open class SingleImplBinder(private val eventBlock: (BlockManager) -> Unit = {},
                                     private val itemBlock: () -> SingleItemBlock) : ItemBinder<CardInfo>() {
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        val fragment = holder.itemView.getBlockManager()
        fragment?.postEvent("VIEW_HOLDER_ATTACH_EVENT", true)
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup): View {
        val blockManager = BlockManager(parent.context)

        eventBlock(blockManager)
        blockManager.addBlock(itemBlock())

        val parentView = FrameLayout(parent.context)
        // 配置parent的layoutParams
        parentView.layoutParams = RecyclerView.LayoutParams(-1, -2)
        return blockManager.bindView(parentView)!!
    }

    override fun onBindView(holder: RecyclerView.ViewHolder, item: CardInfo) {
        val fragment = holder.itemView.getBlockManager()
        // The data is set before the bind event is posted, so subscribers that call getData read
        // this item.
        fragment?.setData(item)
        val fragment1 = holder.itemView.getBlockManager()
        fragment1?.postEvent("VIEW_HOLDER_BIND_EVENT", true)
    }
}
