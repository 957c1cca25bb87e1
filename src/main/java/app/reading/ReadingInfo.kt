package app.reading

/** One reading session: who read which chapter page of which book, when and how long (ms). */
interface ReadingInfo {
    val userId: String
    val bookId: Int
    val chapterId: Int
    val currentChapterPage: Int
    val date: Long
    val readingDuration: Long
}
