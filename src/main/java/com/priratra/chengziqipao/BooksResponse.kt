/*
 * One page of book summaries; defaults fill any field missing from decoded input.
 */
package com.priratra.chengziqipao

import kotlinx.serialization.Serializable

@Serializable
data class BooksResponse(
    val items: List<BookSummary> = emptyList(),
    val page: Int = 1,
    val pageSize: Int = 20,
    val hasMore: Boolean = false,
)
