package unnamed

import com.priratra.chengziqipao.AudioApi

class BookListLoader(
    private val api: AudioApi,
    private val key: String
) {

    /**
     * Each call runs loadSections again with the same api and key.
     */
    suspend operator fun invoke() = loadSections(api, key)

}

// One section's books, by the section's API path (AudioApi.sectionTitle).
suspend fun loadSections(api: AudioApi, key: String) = api.fetchBooks(key).items
