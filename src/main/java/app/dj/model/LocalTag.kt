/*
 * Pairs a tag's display value with its id, both defaulting empty.
 */
package app.dj.model

import com.google.gson.annotations.SerializedName

data class LocalTag(
    @SerializedName("tag_value")
    val tag: String = "",
    @SerializedName("tag_id")
    val tagId: String = ""
)
