package app.autobuy

import com.torbedor.iReader.app.APP
import com.torbedor.iReader.app.URL
import com.torbedor.iReader.plugin.PluginRely
import observer.ObservableSource
import observer.ObserverListener
import org.json.JSONObject

/** The paid-chapter DRM requests of the reader: a new token for a chapter after buying it. */
class DialogManager private constructor() : ObservableSource() {

    /** The loading dialog of a request; cancelling it drops the request's answer. */
    open class DialogListener : APP.ProgressCancelListener {
        override fun onCancel(tag: Any?) {
            getInstance().cancelled = true
        }
    }

    @Volatile
    private var cancelled = false

    /** Asks for the chapter's DRM; the listener hears (on the UI thread) whether it was granted. */
    fun requestDrm(bookId: Int, chapterId: Int, listener: ObserverListener, rewardVisible: Boolean, feeChecked: Boolean) {
        cancelled = false
        val url = URL.appendURLParam(URL.URL_DRM_TOKEN + "bookId=" + bookId + "&chapterId=" + chapterId
                + "&reward=" + (if (rewardVisible) 1 else 0) + "&feeChecked=" + (if (feeChecked) 1 else 0))
        PluginRely.getUrlString(false, url, { type, data, _ ->
            val body = if (type == 5) runCatching { JSONObject(data as String) }.getOrNull() else null
            PluginRely.runOnUiThread {
                if (!cancelled) {
                    addObserver(listener)
                    notifyObservers(body != null && body.optInt("code", -1) == 0, body?.optJSONObject("body"))
                    removeObserver(listener)
                }
            }
        }, null)
    }

    companion object {
        private val instance = DialogManager()

        @JvmStatic
        fun getInstance(): DialogManager = instance
    }
}
