package com.torbedor.app.tech.trace.api

object CompensationLogic {
    /** A trace the SDK sends for its own fallback paths. */
    abstract class CompensationTechTrace(eventName: String) : AbsTechTrace(eventName)
}
