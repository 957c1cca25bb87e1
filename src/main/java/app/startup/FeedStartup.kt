/*
 * Fills the SDK initializer hook by handing the Application straight to AppBootstrap.init.
 */
package app.startup

import android.app.Application
import app.core.AppBootstrap
import app.sdk.DouYinSdkInitializer

object FeedStartup: DouYinSdkInitializer() {

    override fun initialize(application: Application) {
        AppBootstrap.init(application)
    }

}
