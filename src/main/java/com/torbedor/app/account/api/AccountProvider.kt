package com.torbedor.app.account.api

import com.torbedor.router.api.Router

object AccountProvider {
    /** The account service, or null while none is registered. */
    fun get(): IAccount? = Router.getService(IAccount::class, "/main/account/account/")
}
