/*
 * A final DialogActions subclass that only supplies its confirm layout.
 */
package app.dialog

import android.content.Context
import com.torbedor.app.vod.scene.R

class ConfirmDialog(context: Context): DialogActions(context) {
    override fun getLayoutId() = R.layout.dialog_confirm
}
