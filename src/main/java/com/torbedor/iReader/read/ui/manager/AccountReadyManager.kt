package com.torbedor.iReader.read.ui.manager

import com.torbedor.iReader.account.Account
import com.torbedor.iReader.bookshelf.manager.ShelfRecordManager

/** Work that waits for an account (user name) to exist: the cloud shelf download. */
object AccountReadyManager {

    fun onAccountReady() {
        if (Account.getInstance().userName.isNotEmpty()) {
            ShelfRecordManager.getInstance().startDownload(false)
        }
    }
}
