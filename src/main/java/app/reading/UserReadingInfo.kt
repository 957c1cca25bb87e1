/*
 * Holds one user's reading record for a book, chapter and page, satisfying ReadingInfo.
 */
package app.reading

data class UserReadingInfo(
    override val userId: String,
    override val bookId: Int,
    override val chapterId: Int,
    override val currentChapterPage: Int,
    override val date: Long,
    override val readingDuration: Long
) : ReadingInfo
