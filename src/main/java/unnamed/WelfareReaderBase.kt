@file:JvmName("WelfareReaderKt")
@file:JvmMultifileClass

package unnamed

/** Base URL of the novel books API (also the default apiBase of the home config). */
fun getNovelBaseUrl(): String = "https://books.example"

/** Global API base used when a book carries no detail API base of its own. */
fun getApiBase(): String = getNovelBaseUrl()
