/*
 * An error trace named "tech_trace_update_blacklist_fail" that carries a throwable.
 */
package com.torbedor.app.tech.trace

internal class UpdateBlacklistFailTrace(tr: Throwable) : ErrorTechTrace(tr, "tech_trace_update_blacklist_fail")
