package com.torbedor.app.identity.oaid

import com.torbedor.iReader.plugin.PluginRely

object OAIDHelper {
    /** The OAID the app got at start (kept by PluginRely). */
    fun getOaid(): String? = PluginRely.getOaid()
}
