/*
 * A Block that holds an ordered list of child Blocks and places their views into its container
 * view, parentView. Children added before this group is attached are only queued and are wired up
 * later in buildChildViews. Once the group is attached, addBlock attaches each new child at once.
 * Any child whose attach returns false is removed from the list. Lifecycle, key, save-state and
 * activity-result calls go only to children whose isAttached() is true. Start, resume and
 * viewCreated run super first and then the children; pause, stop, detach and destroy run the
 * children first and then super.
 */
package com.torbedor.app.view.block

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import java.util.Collections

open class BlockGroup : Block {
    /**
     * List order decides where attachBlockView inserts each child's view.
     */
    private val children: MutableList<Block?> = Collections.synchronizedList(ArrayList<Block?>())

    /** 当前Block的容器view  */
    protected var parentView: ViewGroup? = null

    /**
     * 指定ID的group
     */
    var groupId = -1

    constructor() : super()

    /**
     * A group built with an id binds, in onCreateView, to the container's child view with that id;
     * -1 means no binding.
     */
    constructor(currentId: Int) {
        groupId = currentId
    }

    /**
     * The non-short-circuit `or` makes every active child receive the event even after one has
     * consumed it; the result is true if any child returned true.
     */
    override fun dispatchKeyEvent(keyCode: Int, event: KeyEvent?): Boolean {
        var b = false
        for (block in activeBlocks) {
            b = b or block!!.dispatchKeyEvent(keyCode, event)
        }
        return b
    }

    override fun onStop() {
        for (block in activeBlocks) {
            block!!.onStop()
        }
        super.onStop()
    }

    override fun setMargins(left: Int, top: Int, right: Int, bottom: Int): BlockGroup {
        super.setMargins(left, top, right, bottom)
        return this
    }

    override fun onStart() {
        super.onStart()
        for (block in activeBlocks) {
            block!!.onStart()
        }
    }

    override fun onResume() {
        super.onResume()
        for (block in activeBlocks) {
            block!!.onResume()
        }
    }

    override fun onPause() {
        for (block in activeBlocks) {
            block!!.onPause()
        }
        super.onPause()
    }

    override fun onViewCreated() {
        super.onViewCreated()
        for (block in activeBlocks) {
            block!!.onViewCreated()
        }
    }

    /**
     * If onCreateView left parentView null, this block's own view becomes the container. Each
     * child gets parent, context, manager, host and inflater injected. Lazy children only receive
     * onAdded and get no view yet; the others attach into parentView.
     */
    override fun buildChildViews() {
        if (parentView == null) {
            parentView = getView() as ViewGroup?
        }
        val iter = children.iterator()
        while (iter.hasNext()) {
            val block = iter.next()
            if (block == null) iter.remove()
            block?.setParent(this)
            block?.setContext(context)
            block?.setBlockManager(getBlockManager())
            block?.setHost(getHost())
            block?.setInflater(getInflater())

            var r = true
            if (block?.isLazyLoad()?:false) {
                block?.onAdded()
            } else {
                r = block?.attach(parentView, context, getHost(), getInflater(), getBlockManager()!!)?:false
            }
            if (!r) iter.remove()
        }
    }

    override fun applyStyle() {
        // Padding is applied only when all four sides are 0 or more, so -1 on any side leaves the
        // container's padding as it is. A background color of 0 is never set.
        if (getPaddingLeft() >= 0 && getPaddingTop() >= 0 && getPaddingRight() >= 0 && getPaddingBottom() >= 0) {
            parentView?.setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom())
        }
        if (getView() != null && getBackgroundColor() != 0) getView()?.setBackgroundColor(getBackgroundColor())
    }

    /**
     * 添加子Block
     */
    fun addBlock(block: Block?): BlockGroup {
        // 如果block是空, 直接返回
        if (block == null) {
            return this
        }
        // Dependencies are injected whether or not the group is attached. When attached, onAdded
        // runs for every child, lazy or not, and a non-lazy child whose attach fails is removed
        // again. When not attached, the child just waits for buildChildViews.
        block.setParent(this)
        block.setContext(context)
        block.setBlockManager(getBlockManager())
        block.setHost(getHost())
        block.setInflater(getInflater())
        if (isAttached()) {
            children.add(block)
            block.onAdded()
            if (!block.isLazyLoad()) {
                val ret =
                    block.attach(parentView, context, getHost(), getInflater(), getBlockManager()!!)
                if (!ret) {
                    children.remove(block)
                }
            }
        } else {
            children.add(block)
        }
        return this
    }

    fun addBlockIf(condition: Boolean, block: Block?): BlockGroup {
        if (condition) addBlock(block)
        return this
    }

    /**
     * Children are added in list order, and any that fail to attach drop out as in addBlock.
     */
    fun addBlocks(blocks: List<Block>): BlockGroup {
        for (block in blocks) {
            addBlock(block)
        }
        return this
    }

    /**
     * 绑定block的view 到root中
     */
    fun attachBlockView(block: Block) {
        // Does nothing if the block has no view. Otherwise it finds the last child before the
        // block whose view is a direct child of parentView and inserts the block's view right
        // after it. For example, with children [A, B, C] and the views of A and B at indices 0 and
        // 1, attaching C inserts it at 2. With no such child, the view goes to index 0.
        val blockView = block.getView()
        if (blockView == null) return
        // 查找沿parentView 查看child是否包含直接已经注册的view
        var registed: Block? = null
        for (child in children) {
            if (child === block) {
                break
            }
            if (child!!.getView() == null) continue
            val childView = child.getView()
            if (childView!!.parent !== parentView) continue
            registed = child
        }
        if (registed != null) {
            val indexOfView =
                parentView!!.indexOfChild(registed.getView())
            parentView!!.addView(blockView, indexOfView + 1)
        } else // 添加到最前面
            parentView!!.addView(blockView, 0)
    }

    /**
     * Same result as obtainGroup.
     */
    @Deprecated("")
    fun findGroup(groupId: Int): BlockGroup {
        return obtainGroup(groupId)
    }

    /**
     * Re-attaches only while this group is attached, and removes the block from the list if attach
     * fails.
     */
    fun refreshBlock(block: Block) {
        if (isAttached()) {
            val refreshStatus =
                block.attach(parentView, context, getHost(), getInflater(), getBlockManager()!!)
            if (!refreshStatus) {
                children.remove(block)
            }
        }
    }

    /**
     * Only direct children are searched and the first match is returned. Otherwise a new group is
     * added through addBlock, so it is attached immediately if this group already is.
     */
    fun obtainGroup(groupId: Int): BlockGroup {
        for (block in children) {
            if (block is BlockGroup && block.groupId == groupId) return block
        }
        val block2 = BlockGroup(groupId)
        addBlock(block2)
        return block2
    }

    val activeBlocks: List<Block?>
        /**
         * 获取进行了正常attach的顶层block
         */
        get() {
            // Builds a fresh list on each call, so the lifecycle loops iterate over a snapshot.
            val childs: MutableList<Block?> = ArrayList()
            for (child in children) {
                if (child!!.isAttached()) {
                    childs.add(child)
                }
            }
            return childs
        }

    /**
     * Indexes the raw list, null and unattached entries included.
     */
    fun getBlock(index: Int): Block? {
        return children[index]
    }

    val allBlocks: List<Block?>
        /**
         * 获取所有的block
         */
        get() {
            // Flattens recursively, leaving out the groups themselves: [A, G[B, C]] gives [A, B,
            // C].
            val allBlocks: MutableList<Block?> = ArrayList()
            for (child in children) {
                if (child is BlockGroup) {
                    allBlocks.addAll(child.allBlocks)
                } else {
                    allBlocks.add(child)
                }
            }
            return allBlocks
        }

    override fun onSaveInstanceState(outState: Bundle?) {
        for (child in activeBlocks) {
            child!!.onSaveInstanceState(outState)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        for (child in activeBlocks) {
            child!!.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * -1 is rejected. Only direct child views of parentView are matched by id, and then the child
     * whose view is that exact instance is removed. The result is false when either lookup finds
     * nothing.
     */
    fun removeBlockById(inViewId: Int): Boolean {
        if (-1 == inViewId) return false

        var view: View? = null
        val viewGroup: ViewGroup? = parentView

        val count = viewGroup!!.childCount
        for (i in 0 until count) {
            val itemView = viewGroup.getChildAt(i)
            if (itemView.id == inViewId) {
                view = itemView
                break
            }
        }

        if (view == null) {
            return false
        }

        var findRevome: Block?
        for (block in children) {
            findRevome = block
            if (view === findRevome!!.getView()) {
                return removeBlock(findRevome)
            }
        }
        return false
    }

    /**
     * Returns false for null or for a block that is not a direct child. Otherwise the block's view
     * is taken out of parentView and the block is released.
     */
    fun removeBlock(block: Block?): Boolean {
        val index = children.indexOf(block)
        if ((block == null) || (index < 0)) return false
        children.removeAt(index)
        if (block.getView() != null) {
            parentView!!.removeView(block.getView())
        }
        block.release()
        return true
    }

    /**
     * With a groupId, the child view of container with that id becomes both parentView and this
     * block's view. With -1 the result is null, and buildChildViews then falls back to getView().
     */
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?): View? {
        if (groupId != -1) {
            parentView = container!!.findViewById<View>(groupId) as ViewGroup
            if (parentView == null) throw RuntimeException("Split does not has this child:" + groupId)
            return parentView
        }
        return null
    }

    /**
     * The new block takes the old one's list position. When attached, the old view is removed, the
     * old block is released, and the result of the new block's attach is returned. When not
     * attached, the old block is released and the result is true.
     */
    fun replaceBlock(old: Block?, newBlock: Block?): Boolean {
        val index = children.indexOf(old)
        if ((old == null) || (newBlock == null) || (index < 0)) return false
        newBlock.setParent(this)
        if (isAttached()) {
            children[index] = newBlock
            if (old.getView() != null) {
                parentView!!.removeView(old.getView())
            }
            old.release()

            return newBlock.attach(parentView, context, getHost(), getInflater(), getBlockManager()!!)
        }
        children[index] = newBlock
        old.release()
        return true
    }

    override fun onDetach() {
        for (block in activeBlocks) {
            block!!.onDetach()
        }
        super.onDetach()
    }

    override fun setBackground(color: Int): BlockGroup {
        super.setBackground(color)
        return this
    }

    override fun onDestroy() {
        for (block in activeBlocks) {
            block!!.onDestroy()
        }
        super.onDestroy()
    }
}
