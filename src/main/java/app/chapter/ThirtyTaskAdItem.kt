/*
 * Wraps a ThirtyTaskData in a JNIAdItem with a fixed ad id and a rectangle spanning the full
 * display width and 62 dp in height.
 */
package app.chapter

import android.graphics.RectF
import com.torbedor.iReader.JNI.ui.JNIAdItem
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.read.task.ThirtyTaskData
import com.torbedor.iReader.tools.Util

class ThirtyTaskAdItem(val taskData: ThirtyTaskData) : JNIAdItem() {
    init {
        adId = 1035

        adRect = RectF(0f, 0f, PluginRely.getDisplayWidth().toFloat(), Util.dipToPixel2(62).toFloat())
    }
}
