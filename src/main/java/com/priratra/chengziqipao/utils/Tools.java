package com.priratra.chengziqipao.utils;

import java.util.UUID;

public final class Tools {

    private Tools() {
    }

    /** A fresh id that groups the reports of one ad load or session. */
    public static String generateGroupId() {
        return UUID.randomUUID().toString();
    }
}
