/*
 * Static helpers for permission checks, file copying and directory creation, storage path
 * resolution, dp/px conversion, path classification and network state. Every member sits in a
 * companion object, so Kotlin calls them as DeviceUtils.x and the @JvmStatic ones look static to
 * Java too. getImagesDirectory builds on getStorageRoot, and both call createDirectory, so each
 * returned directory exists (if mkdirs succeeds) before the caller uses it. isCachePath,
 * isNetworkAvailable and isWifiConnected take no Context; they read it from
 * ImageComponentConfig.config, so that config must hold a context before they can say anything but
 * false.
 */
package device.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.os.Build
import android.os.Environment
import androidx.annotation.Px
import com.torbedor.imageloader.config.ImageComponentConfig
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

class DeviceUtils {
    companion object {
        @JvmStatic
        fun hasPermission(context: Context?, permission: String): Boolean {
            //权限是否可用
            var hasPermission = false
            // From API 23 the runtime permission state comes from checkSelfPermission; older
            // versions ask PackageManager about the app's own package. A null context makes the
            // safe call yield null, which never equals PERMISSION_GRANTED, so the result stays
            // false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (context?.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                    hasPermission = true
                }
            } else {
                if (context?.packageManager?.checkPermission(permission, context.packageName)
                    == PackageManager.PERMISSION_GRANTED
                ) {
                    hasPermission = true
                }
            }
            return hasPermission
        }

        @JvmStatic
        @Throws(IOException::class)
        fun copyFile(src: File?, dst: File?): Boolean {
            // Null arguments or equal File paths return false before any stream opens, so a file
            // is never copied onto the identical path.
            if (null == src || null == dst || src == dst) {
                return false
            }
            if (!src.exists() || !src.isFile) {
                return false
            }
            var input: InputStream? = null
            var output: BufferedOutputStream? = null
            try {
                input = FileInputStream(src)
                // FileOutputStream creates or truncates dst; a missing parent directory raises
                // FileNotFoundException, which the catch below turns into false.
                output = BufferedOutputStream(FileOutputStream(dst))
                val buffer = ByteArray(8192)
                var len: Int
                // read returns -1 at end of file, and len keeps each chunk's real size; a
                // 10000-byte file is written as 8192 bytes, then 1808.
                while (input.read(buffer, 0, buffer.size).also { len = it } != -1) {
                    output.write(buffer, 0, len)
                }
                return true
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            } finally {
                input?.close()
                // Closing the BufferedOutputStream flushes bytes still in its buffer, so the copy
                // is complete only after this call.
                output?.close()
            }
            return false
        }

        @JvmStatic
        fun createDirectory(dataPath: String) {
            val file = File(dataPath)
            if (!file.exists()) {
                // mkdirs also creates missing parent directories; its result is ignored.
                file.mkdirs()
            }
        }

        @JvmStatic
        fun dpToPx(context: Context, dpValue: Int): Int {
            val scale = context.resources.displayMetrics.density
            // Adding 0.5 before truncation rounds positive values to nearest: 3 dp at density 2.75
            // gives 8.25 + 0.5 = 8.75, so 8 px.
            return (dpValue * scale + 0.5f).toInt()
        }

        @JvmStatic
        private fun getStorageRoot(context: Context?): String {
            val sdCardIsExists = Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
            var result: String
            // External storage is used when mounted or when there is no context to give filesDir;
            // otherwise the app's internal files directory. Both end in a package-name folder.
            if (sdCardIsExists || context == null) {
                result =
                    Environment.getExternalStorageDirectory().absolutePath + File.separator + context?.packageName
            } else {
                result = context.filesDir.absolutePath + File.separator + context.packageName
            }
            createDirectory(result)
            return result
        }

        @JvmStatic
        fun getImagesDirectory(context: Context?): String {
            // The trailing separator lets callers append a file name directly, e.g. root +
            // "/Images/" + name.
            val result = getStorageRoot(context) + File.separator + "Images" + File.separator
            createDirectory(result)
            return result
        }

        @JvmStatic
        fun getDrawable2(context: Context, maskId: Int): Drawable {
            // Context.getDrawable exists from API 21; older versions use the deprecated
            // Resources.getDrawable.
            val drawable =
                (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    context.getDrawable(maskId)
                else
                    context.resources.getDrawable(maskId))
            // A null drawable throws IllegalArgumentException carrying this message.
            requireNotNull(drawable) { "maskId is invalid" }
            return drawable
        }

        @JvmStatic
        fun isBitmapEmpty(bitmap: Bitmap?): Boolean {
            // A bitmap with zero width or height counts as empty, just like null.
            return bitmap == null || bitmap.width == 0 || bitmap.height == 0
        }

        /**
         * 是否存储在内置sd卡
         *
         * @param path 文件路径
         */
        @JvmStatic
        fun isInternalPath(path: String): Boolean {
            val rootPath = Environment.getRootDirectory().absolutePath
            // contains matches the system root anywhere in the path, not only as a prefix, and
            // this case ignores mount state.
            if (path.contains(rootPath)) {
                return true
            }

            val internalPath = Environment.getExternalStorageDirectory().absolutePath
            // A path under external storage counts only while that storage is mounted.
            return path.contains(internalPath) &&
                    Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
        }

        /**
         * 是否存储在内置sd卡且不在缓存目录
         *
         * @param path 文件路径
         */
        @JvmStatic
        fun isCachePath(path: String): Boolean {
            // With no configured context or no external cache dir this is empty, and the cache
            // exclusion below is skipped.
            val cacheDir = ImageComponentConfig.config.context?.externalCacheDir?.absolutePath ?: ""
            // A path inside the external cache dir returns false while storage is mounted, before
            // the root and external checks that would otherwise return true.
            if (cacheDir.isNotEmpty() && path.startsWith(cacheDir) &&
                Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
            ) {
                return false
            }

            val rootPath = Environment.getRootDirectory().absolutePath
            if (path.contains(rootPath)) {
                return true
            }

            val internalPath = Environment.getExternalStorageDirectory().absolutePath
            return path.contains(internalPath) &&
                    Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
        }

        /**
         * 网络是否可用
         */
        @JvmStatic
        @SuppressLint("MissingPermission")
        fun isNetworkAvailable(): Boolean {
            val context = ImageComponentConfig.config.context
            if (context != null) {
                // activeNetworkInfo needs ACCESS_NETWORK_STATE; the lint warning for it is
                // suppressed here.
                val cm = context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val netWorkInfo = cm.activeNetworkInfo
                // No active network means not available.
                return if (netWorkInfo == null) false else netWorkInfo.isAvailable
            }
            return false
        }

        /**
         * 是否是WIFI连接
         */
        @JvmStatic
        @SuppressLint("MissingPermission")
        fun isWifiConnected(): Boolean {
            var isWifiConnected = false
            try {
                // The active network is fetched a second time so its type can be compared with
                // TYPE_WIFI; any exception is logged and leaves the result false.
                if (isNetworkAvailable()) {
                    val context = ImageComponentConfig.config.context

                    if (context != null) {
                        val cm = context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                        @Suppress("DEPRECATION")
                        val netWorkInfo = cm.activeNetworkInfo
                        isWifiConnected =
                            netWorkInfo != null && netWorkInfo.isAvailable && netWorkInfo.type == ConnectivityManager.TYPE_WIFI
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return isWifiConnected
        }

        fun pxToDp(context: Context, pxValue: Float): Int {
            val scale = context.resources.displayMetrics.density
            return (pxValue / scale + 0.5f).toInt()
        }

        /**
         * Float form of dpToPx with the same rounding: 1.5 dp at density 2.0 gives 3.5, so 3 px.
         */
        fun dpFloatToPx(context: Context, dpValue: Float): Int {
            val scale = context.resources.displayMetrics.density
            return (dpValue * scale + 0.5f).toInt()
        }

        @JvmStatic
        fun densityScale(@Px px: Int): Int = (px * Resources.getSystem().displayMetrics.density).toInt()
    }
}
