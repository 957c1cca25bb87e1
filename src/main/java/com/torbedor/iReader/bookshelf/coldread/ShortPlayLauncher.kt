package com.torbedor.iReader.bookshelf.coldread

import android.app.Activity
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/** Opens the short plays: the main screen switches to its bookstore tab, where they are listed. */
object ShortPlayLauncher {
    private const val BOOKSTORE_TAB = 1

    /** The short-play tab starts its content SDK itself when it is created; nothing is loaded ahead. */
    fun preload() {
    }

    fun openShortPlay(activity: Activity?) {
        val context = activity ?: return
        LocalBroadcastManager.getInstance(context)
            .sendBroadcast(Intent("action_select_switch_tab").putExtra("tabPosition", BOOKSTORE_TAB))
    }
}
