/*
 * Holds one in-memory auto-buy flag, on at start; every read and write is logged.
 */
package app.autobuy

import com.torbedor.iReader.tools.LOG

object AutoBuySwitch {
    private const val TAG = "AutoBuySwitchHelper"
    /**
     * 用于管理自动购买状态
     * */
    private var enabled: Boolean = true
    val isEnabled: Boolean
        get() {
            LOG.E(TAG, "get - autoBuySwitch : $enabled")
            return enabled
        }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
        // Reading isEnabled here also writes the getter's own log line.
        LOG.E(TAG, "set - autoBuySwitch : $isEnabled")
    }
}
