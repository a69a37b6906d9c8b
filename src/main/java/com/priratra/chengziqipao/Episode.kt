package com.priratra.chengziqipao

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One episode (audio track or novel chapter) of a book, as listed in BookDetail.episodes. Absent
 * keys take the defaults; text comes inline (content) or from one of the URLs.
 */
@Serializable
data class Episode(
    val id: Int = 0,
    val title: String = "",
    @SerialName("sort_order") val sortOrder: Int = 0,
    val content: String? = null,
    @SerialName("content_url") val contentUrl: String? = null,
    @SerialName("text_url") val textUrl: String? = null,
    @SerialName("source_page_url") val sourcePageUrl: String? = null,
    @SerialName("published_at") val publishedAt: String? = null,
)
