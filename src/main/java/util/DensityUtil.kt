package util

import android.content.res.Resources

/** dp to pixels with the system display density. */
object DensityUtil {
    @JvmStatic
    fun dpToPx(dp: Number): Float = dp.toFloat() * Resources.getSystem().displayMetrics.density

    @JvmStatic
    fun dipToPx(dp: Number): Float = dpToPx(dp)

    @JvmStatic
    fun dp2px(dp: Number): Float = dpToPx(dp)
}
