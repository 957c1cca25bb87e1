/*
 * Fetches a device id once per provider instance. The first getId caller creates the shared
 * deferred and runs initId. Every later caller awaits that same deferred. Only the first caller
 * stores the result and reports how long the fetch took.
 */
package com.torbedor.app.did.provider

import android.content.Context
import kotlinx.coroutines.CompletableDeferred

/** Fetches one device id once per process; every caller waits for the same request. */
abstract class AbsIdProvider(private val key: String) {
    @Volatile
    private var value: String? = null
    private var deferred: CompletableDeferred<String?>? = null

    /**
     * Must complete deferred, because until it does every getId caller stays suspended.
     */
    protected abstract suspend fun initId(context: Context, deferred: CompletableDeferred<String?>)

    open fun getCachedValue(): String? = value

    suspend fun getId(context: Context): String? {
        var start = false
        val pending = synchronized(this) {
            deferred ?: CompletableDeferred<String?>().also { deferred = it; start = true }
        }
        val begin = System.currentTimeMillis()
        if (start) initId(context.applicationContext, pending)
        return pending.await().also {
            if (start) {
                value = it
                DidInitTrace(key, System.currentTimeMillis() - begin).report()
            }
        }
    }
}
