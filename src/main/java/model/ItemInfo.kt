package model

data class ItemInfo(val name: String, val gid: String, val imgUrl: String, val label: String, val targetUrl: String) {
    /** A channel's items load under its gid. */
    fun channelId() = gid
}
