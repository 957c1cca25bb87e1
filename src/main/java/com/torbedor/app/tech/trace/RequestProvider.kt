/*
 * Fetches the tech-trace blacklist from the app server and turns its JSON body into event names
 * mapped to integers.
 */
package com.torbedor.app.tech.trace

import com.google.gson.reflect.TypeToken
import com.torbedor.app.net.api.GenericResult
import com.torbedor.app.net.api.HttpResponseException
import com.torbedor.app.AppConfig
import com.torbedor.app.net.api.httpClient
import org.json.JSONObject

internal object RequestProvider {
    /** The remote blacklist: event name to sample threshold out of 100. */
    suspend fun fetchFilterConfig(): Map<String, Int> {
        val response = httpClient().execute { setUrl("${AppConfig.BASE_URL}/api/tech_trace/blacklist") }
        // Codes of 400 and up throw before parsing; a non-zero envelope code throws from toData.
        if (response.code >= 400) throw HttpResponseException(response.code, "http code == ${response.code}")
        val body = GenericResult(response.body.string.orEmpty(), JSONObject::class.java).toData()
        // getInt throws JSONException for a value that cannot be read as an int.
        return body.keys().asSequence().associateWith { body.getInt(it) }
    }
}
