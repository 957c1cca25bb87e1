package app.sdk

import android.app.Application

/** A Douyin SDK start-up hook: [init] runs [initialize] once per process. */
abstract class DouYinSdkInitializer {
    private var done = false

    abstract fun initialize(application: Application)

    @Synchronized
    fun init(application: Application) {
        if (done) return
        done = true
        initialize(application)
    }
}
