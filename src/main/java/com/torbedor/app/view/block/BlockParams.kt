package com.torbedor.app.view.block

import android.content.Intent
import android.os.Bundle

/** What a block tree shares: the host's intent and arguments and its data, one item per class. */
class BlockParams {
    var intent: Intent? = null
        private set
    var arguments: Bundle? = null
        private set
    private val payloads = mutableListOf<Any>()

    fun setIntent(intent: Intent?) {
        this.intent = intent
    }

    fun setArguments(arguments: Bundle?) {
        this.arguments = arguments
    }

    /** Replaces the item of the same class. */
    fun addPayload(payload: Any) {
        payloads.removeAll { it.javaClass == payload.javaClass }
        payloads.add(payload)
    }

    fun <T> getPayload(type: Class<T>): T? = type.cast(payloads.lastOrNull { type.isInstance(it) })
}
