/*
 * Error trace for a failed access request; it adds the failure count, serialized as fail_count.
 */
package com.torbedor.app.tech.trace

import com.google.gson.annotations.SerializedName

internal class AccessRequestFailTrace(
    @SerializedName("fail_count") val failCount: Int,
    tr: Throwable
) : ErrorTechTrace(tr, "tech_trace_access_request_fail")
