package com.torbedor.iReader.tools

import com.torbedor.iReader.DB.SPHelper

/** The welfare-tab experiment: where a new or returning user lands, and the flags on the way. */
object WelfareAbUtil {

    class State {
        var firstEntry = false
        var returnFlag = false
    }

    @JvmField
    val state = State()

    var isJumpWelfare = false
    var sexSelected = false
    private var switchToWelfare = false

    fun needSwitchToWelfare() = switchToWelfare

    fun setNeedSwitchToWelfare(need: Boolean) {
        switchToWelfare = need
    }

    @JvmStatic
    fun setNewUserEntry(entry: Boolean) = SPHelper.getInstance().setBoolean("welfare_new_user_entry", entry)

    /** The "earn while reading" group: the welfare tab is its home. */
    @JvmStatic
    fun isNetEarning() = ABTestUtil.getCachedValue("welfare_net_earning") == "1"
}
