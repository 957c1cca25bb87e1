/*
 * Base of two-button dialogs: a subclass names the layout, onCreate inflates it and wires the
 * confirm and cancel views, and each click closes the dialog and then tells the listener set by
 * setActions which button was pressed.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import com.torbedor.app.vod.scene.R

/** A two-button dialog on [getLayoutId] (ids confirm and cancel); either button closes it. */
abstract class DialogActions(context: Context) : Dialog(context) {
    fun interface ButtonClickListener {
        fun onButtonClick(confirmed: Boolean)
    }

    private var listener: ButtonClickListener? = null

    abstract fun getLayoutId(): Int

    fun setActions(listener: ButtonClickListener): DialogActions {
        this.listener = listener
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        findViewById<View>(R.id.confirm).setOnClickListener { finish(true) }
        findViewById<View>(R.id.cancel).setOnClickListener { finish(false) }
    }

    private fun finish(confirmed: Boolean) {
        // The dialog is dismissed before the listener runs; with no listener set, a click only
        // closes it.
        dismiss()
        listener?.onButtonClick(confirmed)
    }
}
