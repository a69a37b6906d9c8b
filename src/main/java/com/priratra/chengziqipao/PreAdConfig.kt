package com.priratra.chengziqipao

import unnamed.AdInfo

/**
 * Order is imageList, then imageOfAds, then openScreenImage. Those two are skipped when empty and
 * duplicates are kept. For example, [a, b], "p" and "" give [a, b, p].
 */
fun AdInfo.backgroundImageUrls(): List<String> = buildList {
    addAll(imageList)
    if (imageOfAds.isNotEmpty()) {
        add(imageOfAds)
    }
    if (openScreenImage.isNotEmpty()) {
        add(openScreenImage)
    }
}
