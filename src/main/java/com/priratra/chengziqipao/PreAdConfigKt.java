package com.priratra.chengziqipao;

import java.util.Collection;
import java.util.List;

import unnamed.ListFactory;
import unnamed.AdInfo;

public final class PreAdConfigKt {
    /**
     * Order is imageUrls, then primary, then secondary. Empty strings are skipped and duplicates
     * kept. For example, [a, b], "p" and "" give [a, b, p].
     */
    public static final List<String> backgroundImageUrls(AdInfo adInfo) {
        adInfo.getClass();
        List list = ListFactory.createListBuilder();
        list.addAll((Collection) adInfo.getImageUrls());
        if (adInfo.getPrimaryImageUrl().length() > 0) {
            list.add(adInfo.getPrimaryImageUrl());
        }
        if (adInfo.getSecondaryImageUrl().length() > 0) {
            list.add(adInfo.getSecondaryImageUrl());
        }
        return ListFactory.build(list);
    }
}
