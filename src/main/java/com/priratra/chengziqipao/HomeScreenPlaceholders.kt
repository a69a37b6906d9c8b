/*
 * Supplies shared Compose placeholders for the home screen: a centered grey message for empty
 * content and a centered spinner with a caption while loading. It also holds static lists that map
 * Chinese category labels to English tag keys. All of the tag data is plain top-level values read
 * by other code, and none of it holds state.
 */
package com.priratra.chengziqipao

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
/**
 * Pairs a display label (first) with a tag key (second) for featuredCategories.
 */
private typealias wd2 = Pair<String, String>

/**
 * Takes all the space its parent allows and centers the padded message in it.
 */
@Composable
fun EmptyState(message: String) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = message,
            color = Color(0xFF777777),
            modifier = Modifier.padding(24.dp)
        )
    }
}

@Composable
fun LoadingState(message: String) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        // The column keeps the 30dp spinner above the caption, with a 12dp gap between them.
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            CircularProgressIndicator(
                modifier = Modifier.size(30.dp),
                color = Color(0xFFE9B91F)
            )
            Spacer(modifier = Modifier.height(12.dp))
            Text(
                text = message,
                color = Color(0xFF777777)
            )
        }
    }
}

val categoryTags = listOf(
    "推荐", "新书", "男频", "女频", "广播剧", "小说", "相声评书", "有声小说", "悬疑惊悚"
)

/**
 * Keys cover every entry in categoryTags plus "更新"; a lookup for any other label returns null.
 */
val tagTranslations = mapOf(
    "推荐" to "recommend",
    "更新" to "update",
    "新书" to "new",
    "男频" to "male",
    "女频" to "female",
    "广播剧" to "radio",
    "小说" to "fiction",
    "相声评书" to "storytelling",
    "有声小说" to "audiobook",
    "悬疑惊悚" to "suspense"
)

/**
 * Second elements reuse the tagTranslations values, except "history", which has no entry there.
 */
val featuredCategories = listOf(
    wd2("主编力荐", "recommend"),
    wd2("男生最爱", "male"),
    wd2("女生心选", "female"),
    wd2("诡案疑云", "suspense"),
    wd2("相声评书", "storytelling"),
    wd2("历史文化", "history")
)
