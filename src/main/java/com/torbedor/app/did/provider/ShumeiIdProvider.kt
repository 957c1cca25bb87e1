/*
 * Supplies a device id from the SmAntiFraud SDK by completing the CompletableDeferred given to
 * initId. initId wraps the server-id callback that was already registered in a ServerIdCallback,
 * starts SDK creation on an IO coroutine, then calls getDeviceId. The wrapper completes the
 * deferred once, stores new non-null ids in MisaZoCache, falls back to the cached id on error, and
 * then passes each result on to the wrapped callback. option must be assigned before initId is
 * called.
 */
package com.torbedor.app.did.provider

import android.content.Context
import com.ishumei.smantifraud.SmAntiFraud
import com.torbedor.app.did.DidLogger
import app.misazo.MisaZoCache
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object ShumeiIdProvider : AbsIdProvider("shumei_id") {
    /**
     * Being lateinit, reading it before assignment throws inside the launched coroutine.
     */
    lateinit var option: SmAntiFraud.SmOption
    /**
     * The cached id is read once and kept, so later putDidValue writes do not change what
     * comparisons see.
     */
    private val cacheIdLazy = lazy {  MisaZoCache.getCachedValue(MisaZoCache.KEY_SHUMEI_ID)  }

    override suspend fun initId(context: Context, deferred: CompletableDeferred<String?>) {
        // The wrapper is registered before create is launched, and it keeps the previous callback
        // as its delegate.
        SmAntiFraud.registerServerIdCallback(
            ServerIdCallback(deferred, SmAntiFraud.getServerIdCallback())
        );
        // GlobalScope means this creation is not cancelled along with the caller.
        GlobalScope.launch(context = Dispatchers.IO) {
            SmAntiFraud.create(context, option)
        }
        // The return value is discarded; the id reaches the deferred through the callback.
        SmAntiFraud.getDeviceId();
    }

    // Completes the pending id request and forwards the result to the previously registered callback
    class ServerIdCallback(
        var deferred: CompletableDeferred<String?>?,
        val delegateCallback: SmAntiFraud.IServerSmidCallback?
        ): SmAntiFraud.IServerSmidCallback {

        override fun onSuccess(smid: String?) {
            // An id equal to the cached one completes the deferred but is not stored again.
            if (smid != getCachedId()) {
                DidLogger.log(message = "【数美】回调请求id");
                deferred?.complete(smid)
                // Clearing the reference makes later callbacks skip the deferred.
                deferred = null
                // For example, if the cached id is "a" and "b" arrives, "b" is stored; if "a"
                // arrives, the else branch runs and nothing is written.
                if (smid != null) {
                    MisaZoCache.putDidValue(MisaZoCache.KEY_SHUMEI_ID, smid)
                }
            } else {
                DidLogger.log(message = "【数美】回调缓存id");
                deferred?.complete(smid)
                deferred = null
            }
            delegateCallback?.onSuccess(smid)
        }

        /**
         * Falls back to the cached id when the request fails.
         */
        override fun onError(error: Int) {
            DidLogger.log(message = "【数美】请求数美id失败，errCode：$error");
            // With no cached id, the deferred completes with null.
            deferred?.complete(getCachedId())
            deferred = null
            delegateCallback?.onError(error)
        }

       private fun getCachedId() = ShumeiIdProvider.getCachedId()

    }

    private fun getCachedId() = cacheIdLazy.value

    override fun getCachedValue(): String? {
        // The base value wins, and the lazily read cache is used only when it is null.
        return super.getCachedValue() ?: getCachedId()
    }
}
