/*
 * Supplies app identity for AppInfo: fixed ids and versions, the name from resources, a channel
 * read once from the installed APK, and common request parameters. Members that touch
 * applicationContext throw until AppContextHolder holds a context.
 */
package com.torbedor.app.provider

import android.content.Context
import appinfo.AppInfo
import com.torbedor.app.AppConfig
import com.torbedor.app.R
import com.torbedor.iReader.app.TestEnvironment
import com.torbedor.utils.AppContextHolder
import com.torbedor.utils.ParamValues
import java.io.File

internal object Host : AppInfo {
    override val applicationContext: Context
        get() {
            // Throwing here stops name and parameter lookups before any resource access.
            return AppContextHolder.getContext()
                ?: throw Exception("检查是否执行 ContextUtils.init")
        }

    override fun getAppId(): Int =
        "25166056".toInt()

    override fun getProductId(): Int =
        TestEnvironment.productId

    override fun getAppName(): String =
        applicationContext.resources.getString(R.string.app_name)

    override fun getAppLabel(): String =
        getAppName()

    override fun getChannelId(): String = channelId

    override fun getVersionName(): String =
        "5.5.3.2"

    override fun getVersionCode(): Int =
        25166256

    override fun isDebug(): Boolean =
        false


    // Channel is read from the installed APK; any failure falls back to the default channel.
    @get:JvmName("channelIdLazy")
    private val channelId by lazy {
        // A missing context fails the !! inside runCatching, so it also yields the default, and
        // lazy keeps that first result.
        runCatching {
            val path = AppContextHolder.getContext()!!.applicationContext.applicationInfo.sourceDir
            val readChannelInfo = com.meituan.android.walle.c.a(File(path))
            readChannelInfo.a()
        }.getOrNull() ?: "136001"
    }

    /**
     * Writes fixed keys into the caller's map, replacing earlier values under the same keys; p33
     * also needs the context.
     */
    override fun fillParams(params: MutableMap<String, String>) {
        params["pc"] = "10"
        params["p2"] = channelId
        params["p3"] = ParamValues.p3
        params["p4"] = "501656"
        params["p24"] = "0"
        params["p25"] = ParamValues.p25.toString()
        params["p29"] = AppConfig.p29Param
        params["p33"] = ParamValues.getP33(applicationContext)
    }

}
