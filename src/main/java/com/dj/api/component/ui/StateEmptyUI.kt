/*
 * Builds a full-size overlay in the parent: a FrameLayout holding a vertical box with a tip and a
 * button, hidden at first. Loading, none and error reuse the box with different tip text and
 * button visibility. onCustom hides the box and adds the caller's view as the overlay's second
 * child, which the next state call removes. noneShown records whether the none text is on screen,
 * so a later setNoneTipText can update it in place.
 */
package com.dj.api.component.ui

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

/** EmptyUI as a centred tip and button (or a custom view) added to the parent. */
class StateEmptyUI(parent: ViewGroup?) : EmptyUI {
    private val root = FrameLayout(parent!!.context)
    private val box = LinearLayout(parent!!.context)
    private val tip = TextView(parent!!.context)
    private val button = TextView(parent!!.context)
    private var loadingText = ""
    private var noneText = ""
    private var errorClick: View.OnClickListener? = null
    private var noneShown = false

    init {
        box.orientation = LinearLayout.VERTICAL
        box.gravity = Gravity.CENTER
        box.addView(tip)
        box.addView(button)
        root.addView(box, FrameLayout.LayoutParams(-1, -1))
        root.visibility = View.GONE
        parent!!.addView(root, ViewGroup.LayoutParams(-1, -1))
    }

    private fun show(text: String, withButton: Boolean) {
        // Index 1 can only be a custom view, since the box is always child 0.
        if (root.childCount > 1) root.removeViewAt(1)
        box.visibility = View.VISIBLE
        tip.text = text
        button.visibility = if (withButton) View.VISIBLE else View.GONE
        root.visibility = View.VISIBLE
    }

    override fun onLoading() {
        noneShown = false
        show(loadingText, false)
    }

    override fun onNone() {
        noneShown = true
        // The retry button shows only after onErrorClick has set a listener.
        show(noneText, errorClick != null)
    }

    /** The error state shows the none tip with the retry button. */
    override fun onError() = onNone()

    override fun onCustom(view: View) {
        if (root.childCount > 1) root.removeViewAt(1)
        (view.parent as? ViewGroup)?.removeView(view)
        box.visibility = View.GONE
        root.addView(view, FrameLayout.LayoutParams(-1, -1))
        root.visibility = View.VISIBLE
    }

    override fun hide() {
        root.visibility = View.GONE
    }

    override fun isHide() = root.visibility != View.VISIBLE

    override fun setLoadingTipText(text: String) {
        loadingText = text
    }

    override fun setNoneTipText(text: String) {
        noneText = text
        // Refreshes the visible tip only when the none state is on screen, not loading or a custom
        // view.
        if (!isHide() && box.visibility == View.VISIBLE && noneShown) tip.text = text
    }

    override fun setErrorBtnText(text: String) {
        button.text = text
    }

    override fun onErrorClick(listener: View.OnClickListener) {
        errorClick = listener
        button.setOnClickListener(listener)
    }

    /** Added again with the params, so the parent turns them into its own kind. */
    override fun setLayoutParams(params: ViewGroup.LayoutParams) {
        val parent = root.parent as ViewGroup
        val index = parent.indexOfChild(root)
        parent.removeViewAt(index)
        parent.addView(root, index, params)
    }
}
