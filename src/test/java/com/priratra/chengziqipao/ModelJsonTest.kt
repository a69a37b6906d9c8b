/*
 * Decodes JSON into the app's models with kotlinx.serialization, and roundTrip encodes each value
 * back. The two JSON trees are then compared, so key order and whitespace don't matter but every
 * field must survive. Each test spot-checks nested fields: home config tabs and sections, book
 * detail episodes, the local book index and reader progress. The reader progress test also shows
 * that a missing required field fails to decode.
 */
package com.priratra.chengziqipao

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Test

/** The Java models decode from JSON as the app receives it and encode back to the same JSON. */
class ModelJsonTest {
    /**
     * isLenient accepts relaxed JSON input; ignoreUnknownKeys skips keys the models lack.
     */
    private val json = Json { ignoreUnknownKeys = true; isLenient = true }

    private inline fun <reified T> roundTrip(text: String): T {
        val value = json.decodeFromString<T>(text)
        // The trees can only match if fields the input omits are not written back, as
        // kotlinx.serialization leaves out default values unless encodeDefaults is set.
        assertEquals(json.parseToJsonElement(text), json.parseToJsonElement(json.encodeToString(value)))
        return value
    }

    @Test
    fun homeConfigRoundTrip() {
        val config = roundTrip<HomeConfig>(
            """{"version":2,"configName":"main","apiBase":"https://api.example","tabs":[
              {"key":"novel","title":"小说","banner":{"enabled":true,"title":"推荐","bookId":7},
               "iconNav":{"enabled":true,"items":[{"title":"分类","moreApi":"/api/c"}]},
               "sections":[{"id":"hot","title":"热门","api":"/api/hot","refreshable":true,"maxPage":3,
                 "tabs":[{"title":"周榜","api":"/api/hot?w=1"},{"title":"月榜","api":"/api/hot?m=1"}]},
                {"id":"new","title":"新书","api":"/api/new"}]}]}"""
        )
        val sections = config.tabs[0].sections
        assertEquals(listOf("hot", "new"), sections.map { it.id })
        // The new section gives no maxPage, so 1 is the default, and the round trip shows it is
        // not encoded.
        assertEquals(1, sections[1].maxPage)
        assertEquals("/api/hot?m=1", (sections[0].tabs[1] as HomeConfigSectionTab).api)
    }

    @Test
    fun bookDetailWithEpisodesRoundTrip() {
        val detail = roundTrip<BookDetail>(
            """{"id":12,"title":"长夜","author":"某人","cover_url":"https://img.example/12.jpg",
               "episodes":[{"id":1,"title":"第一章 起","sort_order":1,"text_url":"/t/1"},
                           {"id":2,"title":"第二章 承","sort_order":2,"content":"正文"}]}"""
        )
        val episodes = detail.episodes
        // An episode without text_url decodes to null, and the round trip above shows the null is
        // not written back.
        assertEquals(listOf("/t/1", null), episodes.map { it.textUrl })
        assertEquals("正文", episodes[1].content)
    }

    @Test
    fun localBookIndexRoundTrip() {
        val index = roundTrip<LocalBookIndex>(
            """{"version":4,"records":[{"book":{"id":3,"title":"甲"},"buckets":["recommend","hot"],
               "cachedAtMillis":100,"coverWidth":300,"coverHeight":400,"coverCached":true},
               {"book":{"id":5,"title":"乙","source_url":"https://x.example/5"},"lastSeenAtMillis":9}]}"""
        )
        val records = index.records
        assertEquals(setOf("recommend", "hot"), records[0].buckets)
        assertEquals("乙", records[1].book.title)
    }

    @Test
    fun readerProgressStateRoundTrip() {
        val state = roundTrip<ReaderProgressState>(
            """{"bookId":42,"episodeId":7,"episodeTitle":"第七章","scrollHint":3,"charOffset":120,"timestamp":1700000000000}"""
        )
        assertEquals(120, state.charOffset)
        // bookId, episodeId, episodeTitle and timestamp are required.
        val missing = runCatching { json.decodeFromString<ReaderProgressState>("""{"bookId":42}""") }
        assertEquals(true, missing.isFailure)
    }
}
