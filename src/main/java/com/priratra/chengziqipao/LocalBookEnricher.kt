package com.priratra.chengziqipao

/**
 * Lets toLocalSummary be passed wherever a record-to-summary function is expected.
 */
class LocalBookEnricher(
    private val api: AudioApi
) : (LocalBookRecord) -> BookSummary? {
    override fun invoke(record: LocalBookRecord): BookSummary? = api.toLocalSummary(record)
}
