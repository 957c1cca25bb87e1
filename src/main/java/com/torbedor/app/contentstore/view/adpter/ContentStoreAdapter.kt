package com.torbedor.app.contentstore.view.adpter

import com.drakeet.multitype.ItemViewDelegate
import com.drakeet.multitype.MultiTypeAdapter
import com.drakeet.multitype.OneToManyEndpoint
import com.drakeet.multitype.OneToManyFlow

/** multitype's adapter with the short names the content-store list calls. */
class ContentStoreAdapter : MultiTypeAdapter() {

    fun <T> f(clz: Class<T>) = Registration(register(clz))

    fun p(list: List<Any>) {
        items = list
    }

    class Registration<T>(private val flow: OneToManyFlow<T>) {
        private var endpoint: OneToManyEndpoint<T>? = null

        fun d(vararg delegates: ItemViewDelegate<T, *>) = apply { endpoint = flow.to(*delegates) }

        fun e(linker: (position: Int, item: T) -> Int) = endpoint!!.withLinker(linker)
    }
}
