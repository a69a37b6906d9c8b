package unnamed

import com.priratra.chengziqipao.AudioApi

internal class SearchBooksLoader(
    private val api: AudioApi,
    private val query: String,
    private val author: Boolean
) {

    /**
     * The search matches titles and authors alike, so author mode sends the same words.
     */
    suspend operator fun invoke() = api.searchBooks(query, 1, 30)

}
