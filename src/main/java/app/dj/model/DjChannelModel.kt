/*
 * Holds a channel list parsed by Gson with its preference key; both stay null when their keys are
 * missing.
 */
package app.dj.model

import com.google.gson.annotations.SerializedName

data class DjChannelModel(
    @SerializedName("preference_key") val preferenceKey: String?,
    @SerializedName("list") val list: List<DjLocalChannelItem>?
) {
    val listAlias get() = list

    override fun toString(): String {
        return "DjChannelModel(preferenceKey=$preferenceKey, list=$list)"
    }
}
