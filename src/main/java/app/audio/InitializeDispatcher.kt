/*
 * Receives the SDK initialization callbacks and forwards a success to every added listener in
 * order, while a failure is only logged with its code and not passed on.
 */
package app.audio

import com.bytedance.android.dy.sdk.api.InitializeListener
import com.torbedor.utils.LOG

/**
 * 抖音 SDK 初始化结果分发。
 */
object InitializeDispatcher : InitializeListener {

    private val listeners = mutableListOf<InitializeListener>()

    fun addListener(listener: InitializeListener) {
        listeners.add(listener)
    }

    fun registeredListeners(): List<InitializeListener> = listeners

    override fun onInitializeFail(code: Int) {
        LOG.logTagged("ssss", "douyin onInitializeFail code:$code")
    }

    override fun onInitializeSuccess() {
        listeners.forEach { it.onInitializeSuccess() }
    }
}
