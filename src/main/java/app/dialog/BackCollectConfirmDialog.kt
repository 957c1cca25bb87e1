/*
 * A DialogActions subclass, left open, that only supplies its layout resource.
 */
package app.dialog

import android.content.Context
import com.torbedor.app.vod.scene.R

open class BackCollectConfirmDialog(context: Context): DialogActions(context) {
    override fun getLayoutId() = R.layout.back_collect_confirm
}
