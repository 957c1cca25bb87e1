/*
 * Base class for error traces. It captures the throwable's message and full stack text when
 * constructed, and serializes them as msg and stack_trace.
 */
package com.torbedor.app.tech.trace

import android.util.Log
import com.google.gson.annotations.SerializedName
import com.torbedor.app.tech.trace.api.AbsTechTrace

internal abstract class ErrorTechTrace(
    tr: Throwable,
    eventName: String,
    @SerializedName("msg") val message: String? = tr.message,
    @SerializedName("stack_trace") val stackTrace: String? = Log.getStackTraceString(tr)
) : AbsTechTrace(eventName)
