/*
 * Supplies the DiffUtil.Callback used to compare two item lists, through a process-wide factory
 * that can be swapped. Callers read Companion.factory and call createCallback. By default that
 * returns DefDiffCallback, which counts two entries as the same item, and as having the same
 * contents, only when they are equal by equals. So a changed object shows up as a removal plus an
 * insertion rather than as a change.
 */
package com.torbedor.app.vod.scene.ui.video.scene

import androidx.recyclerview.widget.DiffUtil

interface ListDiffCallbackFactory {

    fun createCallback(oldList: List<Any>, newList: List<Any>): DiffUtil.Callback

    object DefaultFactory : ListDiffCallbackFactory {
        override fun createCallback(oldList: List<Any>, newList: List<Any>): DiffUtil.Callback {
            return DefDiffCallback(oldList, newList)
        }
    }

    open class DefDiffCallback(
        val oldList: List<Any>,
        val newList: List<Any>,
    ) : DiffUtil.Callback() {
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val old = oldList[oldItemPosition]
            val new = newList[newItemPosition]
            return isSameValue(old, new)
        }

        private fun isSameValue(old: Any, new: Any): Boolean {
            return old == new
        }

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val old = oldList[oldItemPosition]
            val new = newList[newItemPosition]
            return old == new
        }

        override fun getNewListSize(): Int = newList.size

        override fun getOldListSize(): Int = oldList.size
    }

    companion object Companion {
        /**
         * This field is global and mutable. replaceFactory affects every later createCallback
         * call, but not callbacks that were already created.
         */
        var factory: ListDiffCallbackFactory = DefaultFactory

        fun replaceFactory(factory: ListDiffCallbackFactory) {
            this.factory = factory
        }
    }
}
