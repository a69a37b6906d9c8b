package unnamed

/** A chapter link found in a book's table of contents: its title and page URL. */
data class ChapterInfo(val title: String, val url: String)
