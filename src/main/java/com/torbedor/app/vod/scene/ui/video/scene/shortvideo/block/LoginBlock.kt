/*
 * Base block for login gating whose requireLogin path goes through runLoginFlow to showLoginToast,
 * which shows a long toast; onLoginStateChanged is an open hook subclasses can override.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.annotation.SuppressLint
import android.widget.Toast
import com.torbedor.app.view.block.Block
import widgets.ToastHelper

abstract class LoginBlock : Block() {

    open fun onLoginStateChanged(loggedIn: Boolean) {

    }

    open fun requireLogin(loginAction: () -> Unit, request: () -> Unit) {
        runLoginFlow(loginAction, request)
    }

    private fun runLoginFlow(loginAction: () -> Unit, request: () -> Unit) {
        showLoginToast(request)
    }

    private fun showLoginToast(request: () -> Unit) {
        // No toast appears when the block has no view yet.
        getView()?.getContext()?.let {
            ToastHelper.show(Toast.makeText(it, "去登录", Toast.LENGTH_LONG))
        }
    }

    @SuppressLint("CheckResult")
    override fun onCreate() {
        super.onCreate()
    }
}
