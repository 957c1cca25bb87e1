package app.core

import android.app.Application
import com.torbedor.utils.AppContextHolder

/** The app's own bootstrap for SDK hooks: makes the Application reachable to the utils. */
object AppBootstrap {
    fun init(application: Application) {
        AppContextHolder.setContext(application)
    }
}
