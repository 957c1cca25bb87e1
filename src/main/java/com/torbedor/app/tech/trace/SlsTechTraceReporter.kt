package com.torbedor.app.tech.trace

import app.log.AppLogger
import com.google.gson.Gson
import com.torbedor.app.tech.trace.api.AbsTechTrace

/** Reports the traces the filter lets through, as JSON in the app log. */
internal object SlsTechTraceReporter {
    private const val TAG = "TechTrace"
    private val gson = Gson()

    fun log(msg: String) = AppLogger.debug(TAG, msg)

    /** True when the trace was sent. */
    fun report(trace: AbsTechTrace): Boolean {
        if (TechTraceFilter.shouldFilter(trace)) return false
        AppLogger.info(TAG, "${trace.eventName} ${gson.toJson(trace)}")
        return true
    }
}
