package com.priratra.chengziqipao.shared;

public final class R {
    
    private R() {
        // 防止外部实例化
    }

    public static final class id {
        private id() {}

        public static int tts_notification_book = 2131362829;
        public static int tts_notification_chapter = 2131362830;
        public static int tts_notification_cover = 2131362831;
        public static int tts_notification_next = 2131362832;
        public static int tts_notification_play_pause = 2131362833;
        public static int tts_notification_previous = 2131362834;
        public static int tts_notification_progress = 2131362835;
    }

    public static final class layout {
        private layout() {}

        public static int notification_tts_compact = 2131558591;
        public static int notification_tts_expanded = 2131558592;
    }
}
