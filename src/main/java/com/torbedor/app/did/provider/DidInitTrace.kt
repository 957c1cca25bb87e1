/*
 * Describes a trace event named "did_init" that carries a key and a time in milliseconds,
 * serialized by Gson under the names "key" and "time".
 */
package com.torbedor.app.did.provider

import com.google.gson.annotations.SerializedName
import com.torbedor.app.tech.trace.api.AbsTechTrace

class DidInitTrace(key: String, time: Long): AbsTechTrace("did_init") {
    @SerializedName("key")
    private val key: String = key

    @SerializedName("time")
    private val timeMillis: Long = time

    fun getKey()  = key

    fun getTimeMillis()  = timeMillis
}
