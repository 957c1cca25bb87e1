/*
 * Callback interfaces for image loading. One receives a generic resource, one a bitmap, and one a
 * download that reports its start and a path.
 */
package com.torbedor.imageloader.strategy

import android.graphics.Bitmap

/** Outcome of one image load. */
interface ImageLoadListener {
    fun onSuccess(resource: Any)
    fun onFail(error: String)
}

interface BitmapLoadCallback {
    fun onSuccess(bitmap: Bitmap)
    fun onFail(error: String)
}

interface DownloadListener {
    fun onStart()
    fun onSuccess(path: String)
    fun onFail(error: String)
}
