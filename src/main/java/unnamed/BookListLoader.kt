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
