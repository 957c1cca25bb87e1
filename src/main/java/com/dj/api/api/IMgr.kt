package com.dj.api.api

/** The API module's door to the app's components, found by their interface. */
interface IMgr {
    fun <T> get(type: Class<T>): T?

    companion object {
        @JvmStatic
        fun getMgr(): IMgr = com.torbedor.iReader.app.api.ApiMgr
    }
}
