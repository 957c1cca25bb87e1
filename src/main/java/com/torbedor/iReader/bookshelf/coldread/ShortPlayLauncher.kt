package com.torbedor.iReader.bookshelf.coldread

import android.app.Activity
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.douyin.DouyinInitializer
import app.sdk.DouYinSdkInitializer
import com.bytedance.android.dy.sdk.DouYinSDK
import com.torbedor.iReader.app.IreaderApplication
import com.torbedor.iReader.ui.fragment.BookLibraryFragment

/** Opens the short plays: the main screen switches to its bookstore tab, on its short-drama top tab. */
object ShortPlayLauncher {
    private const val BOOKSTORE_TAB = 1

    /** Starts the content SDK the short-play tab plays from ahead, unless it is ready already. */
    fun preload() {
        if (!DouYinSDK.getInstance().isSVideoReady()) {
            val initializer: DouYinSdkInitializer = DouyinInitializer
            initializer.init(IreaderApplication.getInstance())
            DouYinSDK.getInstance().start()
        }
    }

    fun openShortPlay(activity: Activity?) {
        val context = activity ?: return
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("action_select_switch_tab_with_bundle ")
            .putExtra("tabPosition", BOOKSTORE_TAB).putExtra(BookLibraryFragment.ARG_SHORT_PLAY, true))
    }
}
