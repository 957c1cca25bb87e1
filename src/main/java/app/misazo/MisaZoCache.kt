/*
 * Persists device-id related strings in their own preference file through SPStore, and getOrPut
 * computes a value only when its key is missing.
 */
package app.misazo

import storage.SPStore

object MisaZoCache : SPStore() {

    const val KEY_INSTALL_ID = "eva_key_install_id"
    const val KEY_SHUMEI_ID = "eva_key_shumei_id"
    const val KEY_DEVICE_ID = "eva_key_device_id"

    const val DID_CACHE_NAME = "eva_did_cache"

    fun getDidValue(key: String, defaultValue: String?): String? {
        return getSP(DID_CACHE_NAME).getString(key, defaultValue)
    }

    fun putDidValue(key: String, value: String) {
        val editor = getEditor(DID_CACHE_NAME)
        editor.putString(key, value)
        save(editor)
    }

    inline fun getOrPut(key: String, block: () -> String): String {
        // A stored empty string is not null, so it is returned as is and block does not run.
        return getCachedValue(key) ?: block().also { putDidValue(key, it) }
    }

    fun getCachedValue(key: String): String? = getDidValue(key, null)
}
