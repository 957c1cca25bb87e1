package feed.mapper

/** A block of plain items as the server sends it. */
data class RawBlock(val items: List<RawItem?>? = null)

data class RawItem(
    val name: String? = null, val gid: String? = null, val imgUrl: String? = null,
    val label: String? = null, val targetUrl: String? = null
)
