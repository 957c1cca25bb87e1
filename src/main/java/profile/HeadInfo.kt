package profile

/** The author shown on a player page: avatar and whether the user follows them. */
class HeadInfo(private val avatar: String?, private val followed: Boolean) {
    fun avatarUrl(): String? = avatar
    fun isFollowed(): Boolean = followed
}
