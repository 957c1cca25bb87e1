// Stand-in for the floating-window library (an EasyWindow-like overlay, renamed) that
// FloatWindowManager uses: one overlay window per tag, shown through WindowManager.
package app.fenmenix

import android.app.Application
import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.view.View
import android.view.WindowManager
import draggable.DragBehavior

class AdPlatformHolderBase<X> private constructor(private val context: Context) {
    /** Side the window is docked to: 0 left, 1 right. */
    class DockState(private var side: Int = 0) {
        fun getSide() = side
        internal fun setSide(value: Int) { side = value }
    }

    private val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    internal val params = WindowManager.LayoutParams().apply {
        type = if (Build.VERSION.SDK_INT >= 26) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else @Suppress("DEPRECATION") WindowManager.LayoutParams.TYPE_PHONE
        flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        format = PixelFormat.TRANSLUCENT
        width = WindowManager.LayoutParams.WRAP_CONTENT
        height = WindowManager.LayoutParams.WRAP_CONTENT
    }
    internal var contentView: View? = null
    internal var animDuration = 0L
    private val dockState = DockState()
    private var tag: String? = null
    private var dragBehavior: DragBehavior? = null

    fun setContentView(view: View?) = apply { contentView = view }
    fun setGravity(gravity: Int) = apply { params.gravity = gravity }
    fun setXOffset(x: Int) = apply { params.x = x }
    fun setYOffset(y: Int) = apply { params.y = y }
    fun setTag(tag: String?) = apply { this.tag = tag }
    fun setAnimDuration(ms: Long) = apply { animDuration = ms }
    fun setDragBehavior(behavior: DragBehavior) = apply { dragBehavior = behavior }
    fun getDockState() = dockState

    fun setOnClickListener(id: Int, listener: (AdPlatformHolderBase<*>?, View?) -> Unit) = apply {
        contentView?.findViewById<View>(id)?.setOnClickListener { listener(this, it) }
    }

    fun show() {
        val view = contentView ?: return
        tag?.let { showing[it]?.cancel(); showing[it] = this }
        windowManager.addView(view, params)
        dragBehavior?.attach(this)
    }

    fun cancel() {
        tag?.let { if (showing[it] === this) showing.remove(it) }
        contentView?.takeIf { it.parent != null }?.let { windowManager.removeViewImmediate(it) }
    }

    internal fun update() {
        contentView?.takeIf { it.parent != null }?.let { windowManager.updateViewLayout(it, params) }
    }

    companion object {
        private val showing = mutableMapOf<String, AdPlatformHolderBase<*>>()

        fun create(app: Application): AdPlatformHolderBase<Any> = AdPlatformHolderBase(app)

        fun isShowing(tag: String?): Boolean = tag != null && showing.containsKey(tag)

        fun cancelByTag(tag: String) {
            showing[tag]?.cancel()
        }
    }
}
