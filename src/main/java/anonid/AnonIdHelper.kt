package anonid

import storage.SPStore
import java.util.UUID

/** A random id made once per install; it says nothing about the device. */
object AnonIdHelper : SPStore() {
    private const val FILE = "anon_id"
    private const val KEY = "id"

    @Synchronized
    fun getAnonId(): String? = getSP(FILE).getString(KEY, null)
        ?: UUID.randomUUID().toString().replace("-", "").also { getEditor(FILE).putString(KEY, it).commit() }
}
