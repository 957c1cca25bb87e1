/*
 * Delegates both Glide callbacks to the wrapped listener inside runCatching. If the inner listener
 * throws, false is returned, which tells Glide the event was not handled, so Glide updates the
 * target itself. Otherwise the inner result passes through unchanged.
 */
package com.torbedor.imageloader.strategy

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/** Hands Glide's callbacks on; an exception thrown by the caller's listener does not break the load. */
class RequestListenerWrapper<R>(private val inner: RequestListener<R>) : RequestListener<R> {
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<R>, isFirstResource: Boolean): Boolean =
        runCatching { inner.onLoadFailed(e, model, target, isFirstResource) }.getOrDefault(false)

    override fun onResourceReady(resource: R & Any, model: Any, target: Target<R>?, dataSource: DataSource, isFirstResource: Boolean): Boolean =
        runCatching { inner.onResourceReady(resource, model, target, dataSource, isFirstResource) }.getOrDefault(false)
}
