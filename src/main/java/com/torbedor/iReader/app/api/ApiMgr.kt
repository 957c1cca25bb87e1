package com.torbedor.iReader.app.api

import com.dj.api.component.ui.EmptyUI
import com.dj.api.component.ui.StateEmptyUI

/** The app's components by their interface; EmptyUI's factory is the built-in one. */
object ApiMgr : com.dj.api.api.IMgr {
    private val services: Map<Class<*>, Any> = mapOf(EmptyUI.Factory::class.java to EmptyUI.Factory { StateEmptyUI(it) })

    @Suppress("UNCHECKED_CAST")
    override fun <T> get(type: Class<T>): T? = services[type] as T?
}
