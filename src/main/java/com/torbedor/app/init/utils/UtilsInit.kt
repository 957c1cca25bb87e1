/*
 * Sets up shared utility state at application start. initApp stores the Application context, fills
 * AppConfig from fixed values plus the channel from ChannelHolder, installs a main-thread Handler,
 * prepares file directories, forwards LOG output to the iReader monitor log, and registers a
 * lifecycle callback. It then launches initInnerTask on an IO coroutine without waiting for it.
 * The callback is one-shot: on the first onActivityCreated it unregisters itself and clears the
 * field, so later activities never reach it.
 */
package com.torbedor.app.init.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import channel.ChannelHolder
import com.torbedor.utils.AppConfig
import com.torbedor.utils.AppContextHolder
import com.torbedor.utils.AppRuntime
import com.torbedor.utils.FilePaths
import com.torbedor.utils.LOG
import com.torbedor.utils.MainHandlerHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import startup.DouYinSdkInitializer

/**
 * 工具类环境初始化
 */
object UtilsInit : DouYinSdkInitializer() {

    /**
     * Nullable so that clearing it stops registerLifecycle from registering anything again. A
     * callback set through setLifecycleCallbacks replaces this default only if it is set before
     * initApp runs.
     */
    private var lifecycleCallbacks: Application.ActivityLifecycleCallbacks? = object :
        Application.ActivityLifecycleCallbacks {

        // Removes itself through the stored application context on the first Activity creation.
        // The other callbacks below do nothing.
        override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
            /* 只需要在前台第一个 Activity 创建的时候执行 */
            AppContextHolder.getContext().unregisterActivityLifecycleCallbacks(this)
            // Drops the object held by the field, so a later registerLifecycle call registers
            // nothing.
            setLifecycleCallbacks(null)
        }

        override fun onActivityDestroyed(activity: Activity) = Unit

        override fun onActivityPaused(activity: Activity) = Unit

        override fun onActivityResumed(activity: Activity) = Unit

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

        override fun onActivityStarted(activity: Activity) = Unit

        override fun onActivityStopped(activity: Activity) = Unit
    }

    fun setLifecycleCallbacks(callbacks: Application.ActivityLifecycleCallbacks?) {
        lifecycleCallbacks = callbacks
    }

    private fun registerLifecycle(application: Application) {
        // AppRuntime is attached even when no callback is left to register.
        AppRuntime.get().attach(application)
        lifecycleCallbacks?.let { application.registerActivityLifecycleCallbacks(it) }
    }

    private fun initConfig() {
        AppConfig.packageName = "com.dj.sevenRead"
        AppConfig.versionCode = 25166256
        AppConfig.versionName = "5.5.3.2"
        AppConfig.debuggable = false
        val channel = ChannelHolder.getChannel()
        AppConfig.channelId = channel.channelId
        AppConfig.channel = channel.code().toString()
        // The initialized flag is set last, after both channel fields are filled.
        AppConfig.initialized = true
    }

    private fun initLog() {
        LOG.setEnabled(false)

        LOG.setLogListener { msg, tag, level ->
            when (level) {
                LOG.LEVEL.VERBOSE -> com.torbedor.iReader.tools.LOG.monitorLog(
                    msg,
                    tag,
                    com.torbedor.iReader.tools.LOG.LEVEL.VERBOSE
                )

                // ERROR messages are forwarded at DEBUG level together with DEBUG. Each other
                // level maps to the monitor level of the same name.
                LOG.LEVEL.DEBUG, LOG.LEVEL.ERROR -> com.torbedor.iReader.tools.LOG.monitorLog(
                    msg,
                    tag,
                    com.torbedor.iReader.tools.LOG.LEVEL.DEBUG
                )

                LOG.LEVEL.INFO -> com.torbedor.iReader.tools.LOG.monitorLog(
                    msg,
                    tag,
                    com.torbedor.iReader.tools.LOG.LEVEL.INFO
                )

                LOG.LEVEL.WARN -> com.torbedor.iReader.tools.LOG.monitorLog(
                    msg,
                    tag,
                    com.torbedor.iReader.tools.LOG.LEVEL.WARN
                )
            }
        }
    }

    /**
     * Order matters: AppContextHolder.setContext must run before initConfig, whose channel read
     * needs the context, and before registerLifecycle, because the callback reads the context back
     * through AppContextHolder.getContext() to unregister itself.
     */
    override fun initApp(app: Application) {
        AppContextHolder.setContext(app)
        initConfig()
        // The Handler is bound to the main looper, so work posted to it runs on the UI thread
        // whatever thread initApp runs on.
        MainHandlerHolder.setMainHandler(Handler(Looper.getMainLooper()))
        FilePaths.userId = "iReader"
        FilePaths.ensureDirectories()
        // 日志初始化
        initLog()
        // Runs after setContext, so the callback's getContext() call has a context to unregister
        // from.
        registerLifecycle(app)
        // 执行内部的任务
        CoroutineScope(Dispatchers.IO).launch { this@UtilsInit.initInnerTask() }
    }
}
