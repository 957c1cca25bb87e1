package model

data class SectionInfo(
    val sectionId: Int, val title: String, val downloadNum: Int, val likeNum: Int, val targetUrl: String,
    val commentNum: Int, val coverUrl: String, val previewUrl: String, val tagName: String, val tagUrl: String,
    val widthPixels: Int, val heightPixels: Int, val isAnimated: Boolean, val isPrivate: Boolean,
    val dynamicUrl: String, val tags: List<TagInfo>
)
