/*
 * A single shared URL-to-callback map; registering a URL again replaces its callback, and the
 * concurrent map takes calls from any thread.
 */
package callback

import java.util.concurrent.ConcurrentHashMap

/** The callbacks of the URL loads now running. */
class ImageUrlRegistry private constructor() {
    private val callbacks = ConcurrentHashMap<String, ImageCallback>()

    fun register(url: String, callback: ImageCallback) {
        callbacks[url] = callback
    }

    fun unregister(url: String) {
        callbacks.remove(url)
    }

    companion object {
        val instance = ImageUrlRegistry()
    }
}
