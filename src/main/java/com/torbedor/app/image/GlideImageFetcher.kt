/*
 * Loads an image into a view in one call: a fresh GlideImageBuilder gets the model, the caller's
 * config lambda adjusts it, and into then starts the load.
 */
package com.torbedor.app.image

import android.view.View
import com.torbedor.app.image.api.IImageFetcher
import com.torbedor.app.image.api.ImageBuilder
import com.torbedor.router.annotation.Module
import com.torbedor.router.annotation.Route
import com.torbedor.router.api.RouteService

@Module("image")
@Route(path = "/main/image/fetcher")
class GlideImageFetcher : IImageFetcher, RouteService {
    override fun load(
        view: View,
        model: Any?,
        config: ImageBuilder.() -> Unit,
    ) {
        val builder = GlideImageBuilder()
            .setModel(model)
        config(builder)
        builder.into(view)
    }
}
