/*
 * Shows a draggable floating overlay for an ad that docks to a screen edge and, when tapped,
 * brings this app's task back to the front; without the overlay permission it can instead show a
 * dialog that leads to the system settings screen. showFloat stores the ad position, id and tag in
 * companion state, which createFloatView later reads to look up the image URL and
 * dismissFloatWindow reads to cancel by tag. The drag callback swaps the background shape and
 * shows the close button on the docked side. Every user action is reported through the lambdas the
 * caller passes to showFloat.
 */
package app.fenmenix

import draggable.DragBehavior
import draggable.EdgeDragBehavior

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import androidx.annotation.RequiresApi

import com.dj.sevenRead.R
import com.torbedor.iReader.app.DeviceInfor
import com.torbedor.iReader.app.IreaderApplication
import com.torbedor.iReader.app.ui.ActivityBase
import com.torbedor.iReader.bookshelf.manager.BookShelfDataManager
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.tools.ImageUtil
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.tools.Util
import com.torbedor.iReader.ui.view.widget.RoundImageView
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController

/**
 * All behaviour lives in the companion, and its state is shared across the process, so each
 * showFloat call overwrites the position, id and tag left by the previous one.
 */
class FloatWindowManager {

    companion object FloatWindowHelper {

        const val TAG = "ad_WindowFloatManager"

        /**
         * Set by showFloat before the view is built; createFloatView falls back to 1 and 0 when
         * they are still null.
         */
        private var adPositionX: Int? = null
        private var adPositionY: Int? = null
        /**
         * Only the most recent call's id and tag are kept, so dismissFloatWindow can reach only
         * the most recently requested window.
         */
        private var adId: String? = null
        private var floatTag: String? = null

        /**
         * Returns without any callback below API 23, when a window with the same tag is already
         * showing, or when context is null. With the permission it builds and shows the window and
         * then calls onFloatWindowShow. Without it, onCanShowTips decides whether the permission
         * dialog appears.
         */
        fun showFloat(
            context: Activity?,
            positionX: Int,
            positionY: Int,
            adId: String?,
            tag: String?,
            onRecordTips: () -> Unit,
            onCanShowTips: () -> Boolean,
            onFloatWindowShow: () -> Unit,
            onClickWindow: (v: String) -> Unit,
            onPermissionTipsShow: () -> Unit,
            onPermissionTipsClick: (v: String) -> Unit
        ) {
            // Settings.canDrawOverlays needs API 23, and this check is what lets the
            // @RequiresApi(M) helpers below be called.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
            // The duplicate check runs before the null-context check and before any shared state
            // changes, so a rejected call leaves the earlier window's id and tag in place.
            if (AdPlatformHolderBase.isShowing(tag)) {
                LOG.I(
                    TAG,
                    "AdFloatManager#showFloat   tag:${tag} 的弹窗正在展示"
                )
                return
            }
            if (context == null) return
            // Must be stored before createFloatView runs, because that method reads the position
            // to choose the image.
            adPositionX = positionX
            adPositionY = positionY
            this.adId = adId
            floatTag = tag
            if (Settings.canDrawOverlays(context)) {
                LOG.E(
                    TAG,
                    "init - 悬浮窗权限已开启"
                )
                val floatView = createFloatView(context)
                // Looked up here so the drag callback can toggle them; both are null if the layout
                // lacks them.
                val closeRight = floatView?.findViewById<ImageView>(R.id.float_close_right)
                val closeLeft = floatView?.findViewById<ImageView>(R.id.float_close_left)
                // The holder is created with the application instance, anchored bottom-start and
                // offset 69dp horizontally and 60dp vertically, with a 200ms animation and edge
                // docking that keeps the window on screen.
                AdPlatformHolderBase.create(IreaderApplication.getInstance())
                    .setContentView(floatView)
                    .setGravity(Gravity.START or Gravity.BOTTOM)
                    .setYOffset(Util.dipToPixel2(60))
                    .setTag(tag)
                    .setXOffset(Util.dipToPixel2(69))
                    .setAnimDuration(200)
                    .setDragBehavior(
                        EdgeDragBehavior(0).apply {
                            setAllowOutOfScreen(false)
                            setDragCallback(
                                FloatWindowListener(
                                    closeLeft,
                                    closeRight,
                                    floatView,
                                    context
                                )
                            )
                        }
                    )
                    .setOnClickListener(R.id.float_container, { m: AdPlatformHolderBase<*>?, it2: View? ->
                        bringAppToFront(context)
                        // The label passed here is the one for continuing to read; both close
                        // buttons pass a separate close label.
                        onClickWindow(
                            "继续阅读"
                        )
                        m?.cancel()
                    })
                    .setOnClickListener(R.id.float_close_left, { m: AdPlatformHolderBase<*>?, it2: View? ->
                        m?.cancel()
                        onClickWindow(
                            "关闭"
                        )
                    })
                    .setOnClickListener(R.id.float_close_right, { m: AdPlatformHolderBase<*>?, it2: View? ->
                        m?.cancel()
                        onClickWindow(
                            "关闭"
                        )
                    })
                    .show()
                // Called right after show() is requested; the permission branch never calls it.
                onFloatWindowShow()
            } else {
                LOG.E(
                    TAG,
                    "init - 无悬浮窗权限，需要授权"
                )
                // When this returns false, no dialog is shown and none of the three permission
                // callbacks run.
                if (onCanShowTips()) {
                    showPermissionDialog(
                        context,
                        onRecordTips,
                        onPermissionTipsShow,
                        onPermissionTipsClick
                    )
                }
            }
        }

        /**
         * Cancels the window shown for this ad id, by the tag it was shown under; null does
         * nothing.
         */
        fun dismissFloatWindow(adId: String?) {
            // The id is compared with the one from the latest showFloat call, so an id from an
            // earlier call no longer matches and nothing is cancelled.
            if (adId != null && adId == this.adId) floatTag?.let { AdPlatformHolderBase.cancelByTag(it) }
        }

        @RequiresApi(Build.VERSION_CODES.M)
        private fun showPermissionDialog(
            context: Activity?,
            onRecordTips: () -> Unit,
            onPermissionTipsShow: () -> Unit,
            onPermissionTipsClick: (v: String) -> Unit
        ) {
            if (context == null) return
            // Callers must pass an ActivityBase; any other Activity fails this cast with a
            // ClassCastException.
            val base = context as ActivityBase
            val alertDialogController: AlertDialogController = base.alertDialogController
            // The listener is set before the dialog is shown; any choice value other than 11
            // reports the decline label.
            alertDialogController.setListener { i, `in` ->
                // 11: the user chose to open the overlay permission settings
                if (i == 11) {
                    // Opens the system overlay-permission screen for this package through a
                    // "package:" URI; no result is awaited, so showFloat has to be called again
                    // after the user grants access.
                    base.startActivity(
                        Intent(
                            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + base.packageName)
                        )
                    )
                    onPermissionTipsClick(
                        "去开启"
                    )
                } else {
                    onPermissionTipsClick(
                        "下次再说"
                    )
                }
            }
            // The decline label is passed as the first button text and the open-settings label as
            // the second, matching the labels the listener reports.
            alertDialogController.showBaseContentDialog(
                context, "开启悬浮窗权限",
                "是否要开启示例阅读的悬浮窗权限,开启后因广告跳出阅读可通过悬浮窗快速返回",
                "下次再说",
                "去开启",
                true, true, false
            )
            // Both run as soon as the dialog is requested, before the user makes any choice.
            onRecordTips()
            onPermissionTipsShow()
        }


        /**
         * Inflates the layout with no parent view, rounds the image corners by 2dp and starts an
         * asynchronous image load, so the returned view may have no image until the listener
         * fires.
         */
        private fun createFloatView(context: Activity): View? {
            val layoutInflater: LayoutInflater =
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val floatView = layoutInflater.inflate(R.layout.floating_ad_view, null)

            val floatImage: RoundImageView? =
                floatView?.findViewById(R.id.float_img)
            floatImage?.setCornerRadius(
                Util.dipToPixel2(2)
            )

            // Example: if showFloat has never set the position, the lookup uses x = 1 and y = 0.
            val imageUrl = BookShelfDataManager.getImageUrl(
                adPositionX ?: 1,
                adPositionY ?: 0
            )
            LOG.I(
                TAG,
                "AdFloatManager#createFloatView   url:${imageUrl}"
            )
            // The request asks for a 24dp by 32dp ARGB_8888 bitmap; the listener, not this method,
            // puts it on the view.
            PluginRely.loadImage(
                imageUrl,
                FloatImageLoadListener(
                    floatImage,
                    context
                ),
                Util.dipToPixel2(
                    24
                ), Util.dipToPixel2(
                    32
                ), Bitmap.Config.ARGB_8888
            )

            // Only logs; the actions for the container and close buttons are registered on the
            // holder in showFloat.
            floatView.setOnClickListener {
                LOG.E(
                    TAG,
                    "setOnClickListener - 浮窗被点击"
                )
            }
            return floatView
        }

        /**
         * Puts the loaded cover on the window image, using the cover_default drawable when loading
         * fails or returns no bitmap.
         */
        private class FloatImageLoadListener(
            private val floatImage: RoundImageView?,
            private val context: Activity
        ) : ZyImageLoaderListener {
            override fun onError(exception: Exception?, url: String?, drawable: Drawable?) {
                LOG.E(
                    TAG,
                    "AdFloatManager#createFloatView#onError   exception:$exception"
                )
                floatImage?.setImageBitmap(
                    BitmapFactory.decodeResource(
                        context.resources,
                        R.drawable.cover_default
                    )
                )
            }

            override fun onResponse(bitmap: Bitmap?, url: String?, fromDisk: Boolean) {
                LOG.I(
                    TAG,
                    "AdFloatManager#createFloatView#onResponse   bitmap:$bitmap"
                )
                if (bitmap == null) {
                    floatImage?.setImageBitmap(
                        BitmapFactory.decodeResource(
                            context.resources,
                            R.drawable.cover_default
                        )
                    )
                }
                // Only a bitmap that ImageUtil does not report as recycled is set on the view.
                if (!ImageUtil.isRecycled(bitmap)) {
                    floatImage?.setImageBitmap(bitmap)
                }
            }

        }

        /**
         * Tracks the drag so the close buttons and background match the window's position: hidden
         * with an all-rounded shape while moving, and after the drop a shape and close button for
         * the docked side.
         */
        private class FloatWindowListener(
            private val closeLeft: ImageView?,
            private val closeRight: ImageView?,
            private val floatView: View?,
            private val context: Activity
        ) : DragBehavior.DragCallback {
            override fun onDragStart(m: AdPlatformHolderBase<*>?) {
                super.onDragStart(m)
                closeLeft?.visibility = View.INVISIBLE
                closeRight?.visibility = View.INVISIBLE
                floatView?.background = context.getDrawable(R.drawable.floating_view_shaper_all)
            }

            override fun onDragEnd(m: AdPlatformHolderBase<*>) {
                super.onDragEnd(m)
                // 1: the window settled on the right edge, anything else on the left
                if (m.getDockState().getSide() == 1) {
                    floatView?.background =
                        context.getDrawable(R.drawable.floating_view_shaper_right)
                    closeRight?.visibility = View.VISIBLE
                    closeLeft?.visibility = View.INVISIBLE
                } else {
                    floatView?.background =
                        context.getDrawable(R.drawable.floating_view_shaper_left)
                    closeLeft?.visibility = View.VISIBLE
                    closeRight?.visibility = View.INVISIBLE
                }
            }
        }

        /**
         * Scans this app's tasks and moves to the front the first one whose base activity's
         * package equals DeviceInfor.getAppId(); if none match, nothing happens.
         */
        @RequiresApi(Build.VERSION_CODES.M)
        private fun bringAppToFront(context: Activity?) {
            if (context == null) return
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            for (task in manager.appTasks) {
                if (task.taskInfo.baseActivity?.packageName == DeviceInfor.getAppId()) {
                    task.moveToFront()
                    break
                }
            }
        }
    }

}
