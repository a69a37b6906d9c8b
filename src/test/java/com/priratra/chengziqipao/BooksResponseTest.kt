/*
 * Checks BooksResponse decoding with kotlinx.serialization and the date order UpdatedAtComparator
 * gives, with unknown keys, absent fields and a missing date.
 */
package com.priratra.chengziqipao

import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Test

class BooksResponseTest {
    /**
     * ignoreUnknownKeys lets the extra key in the first item decode without error.
     */
    private val json = Json { ignoreUnknownKeys = true }

    @Test
    fun decodesPageWithSnakeCaseKeysAndDefaults() {
        val page = json.decodeFromString(
            BooksResponse.serializer(),
            """{"items":[{"id":7,"title":"三体","cover_url":"https://images.example/7.png","updated_at":"2024-05-01T10:00:00Z","extra":1},
                {"title":"无名"}],"page":2,"hasMore":true}""",
        )
        assertEquals(2, page.page)
        // pageSize is absent from the JSON, so 20 is the class default; the second item has no id
        // and gets 0.
        assertEquals(20, page.pageSize)
        assertEquals(true, page.hasMore)
        assertEquals("https://images.example/7.png", page.items[0].coverUrl)
        assertEquals(0, page.items[1].id)
        assertEquals(null, page.items[1].author)
    }

    @Test
    fun newestUpdateFirstAndMissingDateLast() {
        val books = listOf(
            BookSummary(id = 1, updatedAt = "2023-01-01 08:00"),
            BookSummary(id = 2, updatedAt = null),
            BookSummary(id = 3, updatedAt = "2024-06-30T23:59:59"),
        )
        // The tie-breaker always answers 0, so only the dates decide: 2024 first, then 2023
        // despite its other format, then the null date.
        val sorted = books.sortedWith(UpdatedAtComparator { _, _ -> 0 })
        assertEquals(listOf(3, 1, 2), sorted.map { it.id })
    }
}
