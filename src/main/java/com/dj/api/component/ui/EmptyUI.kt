package com.dj.api.component.ui

import android.view.View
import android.view.ViewGroup

/** The loading, empty, error and custom states shown over a content area. */
interface EmptyUI {
    fun interface Factory {
        fun create(parent: ViewGroup?): EmptyUI
    }

    fun onLoading()
    fun onNone()
    fun onError()
    fun onCustom(view: View)
    fun hide()
    fun isHide(): Boolean
    fun setLoadingTipText(text: String)
    fun setNoneTipText(text: String)
    fun setErrorBtnText(text: String)
    fun onErrorClick(listener: View.OnClickListener)
    fun setLayoutParams(params: ViewGroup.LayoutParams)
}
