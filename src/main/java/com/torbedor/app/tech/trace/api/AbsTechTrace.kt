package com.torbedor.app.tech.trace.api

import com.torbedor.app.tech.trace.SlsTechTraceReporter

/** A technical event; its public fields are the event's payload. */
abstract class AbsTechTrace(@Transient val eventName: String) {
    /** Sends the event unless the blacklist filters it out. */
    fun report() = SlsTechTraceReporter.report(this)

    /** now: send at once; the reporter sends every event as it comes. */
    fun report(now: Boolean) = report()
}
