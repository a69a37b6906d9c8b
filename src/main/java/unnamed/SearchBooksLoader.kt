package unnamed

import com.priratra.chengziqipao.AudioApi

internal class SearchBooksLoader(
    private val api: AudioApi,
    private val query: String,
    private val author: Boolean
) {

    /**
     * Only one keyword is set: author mode searches by author, otherwise by title.
     */
    suspend operator fun invoke() = api.searchBooks(
        pageSize = 30,
        keywordTitle = query.takeIf { !author },
        keywordAuthor = query.takeIf { author },
        recommended = true
    )

}
