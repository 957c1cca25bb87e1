package startup

import android.app.Application

/** A start-up task the Application runs: [initApp] at start, then [initInnerTask] in the background. */
abstract class DouYinSdkInitializer {
    abstract fun initApp(app: Application)

    open fun initInnerTask() {}
}
