// Stand-in for the floating-window library's edge docking (see app.fenmenix.AdPlatformHolderBase).
package draggable

import app.fenmenix.AdPlatformHolderBase

/** After a drag the window docks to the nearer side edge, [margin] px in. */
class EdgeDragBehavior(private val margin: Int) : DragBehavior() {
    private var allowOutOfScreen = true

    fun setAllowOutOfScreen(allow: Boolean) {
        allowOutOfScreen = allow
    }

    override fun onDragEnd(window: AdPlatformHolderBase<*>, viewWidth: Int) {
        val screen = android.content.res.Resources.getSystem().displayMetrics
        val right = window.params.x + viewWidth / 2 > screen.widthPixels / 2
        window.getDockState().setSide(if (right) 1 else 0)
        window.params.x = if (right) screen.widthPixels - viewWidth - margin else margin
        if (!allowOutOfScreen) window.params.y = window.params.y.coerceIn(0, (screen.heightPixels - (window.contentView?.height ?: 0)).coerceAtLeast(0))
        window.update()
    }
}
