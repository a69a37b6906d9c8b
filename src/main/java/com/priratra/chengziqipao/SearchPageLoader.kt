/*
 * Fetches one 50-item search page, wrapping any thrown error in a Result.
 */
package com.priratra.chengziqipao

// 搜索结果分页加载：isTag 为 true 时 query 作为标签传入，否则作为关键词
suspend fun SearchPageLoader(api: AudioApi, pageNum: Int, query: String, isTag: Boolean) = runCatching {
    // Exactly one of q and tag is set.
    val q = if (isTag) null else query
    val tag = if (isTag) query else null
    api.fetchBooks(page = pageNum, pageSize = 50, tab = tag, query = q)
}
