package appinfo

import android.content.Context

/** The app's identity and its common URL params (route "/main/host/host/"). */
interface AppInfo {
    val applicationContext: Context
    fun getAppId(): Int
    fun getProductId(): Int
    fun getAppName(): String
    fun getAppLabel(): String
    fun getChannelId(): String
    fun getVersionName(): String
    fun getVersionCode(): Int
    fun isDebug(): Boolean
    fun fillParams(params: MutableMap<String, String>)
}
