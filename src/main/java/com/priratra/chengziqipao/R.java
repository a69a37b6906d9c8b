package com.priratra.chengziqipao;

public final class R {
    private R() {}

    public static final class color {
        public static int black = 2131099705;
        public static int transparent = 2131100473;
        public static int white = 2131100476;

        private color() {}
    }

    public static final class drawable {
        public static int ads_bg6 = 2131230839;
        public static int ads_bg_gradient = 2131230840;
        public static int bg_dark_card = 2131230976;
        public static int bg_dialog_scrim = 2131230977;
        public static int bg_gold_gradient_button = 2131230978;
        public static int bg_gold_gradient_card = 2131230979;
        public static int bg_gradient_button = 2131230980;
        public static int bg_progress_container = 2131230981;
        public static int bg_read_dialog_card = 2131230982;
        public static int bg_rounded_text = 2131230983;
        public static int bg_unlock_close_circle = 2131230984;
        public static int bottom_gradient_line = 2131230985;
        public static int built_in_ad_btn_bg = 2131230994;
        public static int built_in_ad_icon = 2131230995;
        public static int built_in_ad_progress_background = 2131230996;
        public static int built_in_ad_progress_drawable = 2131230997;
        public static int built_in_ad_success = 2131230998;
        public static int circle_decorative = 2131230999;
        public static int ic_ads_ad = 2131231090;
        public static int ic_arrow_right = 2131231092;
        public static int ic_back_arrow = 2131231093;
        public static int ic_play_circle = 2131231110;
        public static int ic_welfare = 2131231114;
        public static int local_bg = 2131231118;
        public static int out_icon = 2131231267;
        public static int progress_bar_background = 2131231268;
        public static int progress_bar_gradient = 2131231269;
        public static int progress_gold_drawable = 2131231270;
        public static int radius_10_grey_bg = 2131231271;
        public static int radius_15_white_bg = 2131231272;
        public static int radius_28_gold_gradient = 2131231273;
        public static int radius_8_gold_gradient = 2131231274;
        public static int radius_8_outline_button = 2131231275;
        public static int tab_welfare_normal = 2131231421;
        public static int tab_welfare_selected = 2131231422;
        public static int watch_voice = 2131231432;
        public static int welfare_bg = 2131231433;

        private drawable() {}
    }

    public static final class id {
        public static int background_image = 2131361984;
        public static int banner_ad_container = 2131361985;
        public static int bgImage = 2131361992;
        public static int btn_back = 2131362001;
        public static int btn_watch_read_ad = 2131362004;
        public static int button = 2131362005;
        public static int button_text = 2131362009;
        public static int cancel = 2131362012;
        public static int card_root = 2131362015;
        public static int item_about_us = 2131362210;
        public static int item_privacy_policy = 2131362211;
        public static int item_user_agreement = 2131362213;
        public static int item_version = 2131362214;
        public static int layout_user_info = 2131362220;
        public static int logo = 2131362232;
        public static int overlay_view = 2131362339;
        public static int popupWord = 2131362362;
        public static int popup_words_text = 2131362363;
        public static int progressBar = 2131362368;
        public static int progressText = 2131362369;
        public static int progress_bar = 2131362370;
        public static int progress_bar_container = 2131362371;
        public static int progress_bar_external = 2131362372;
        public static int progress_bar_external_bar = 2131362373;
        public static int progress_bar_text = 2131362374;
        public static int progress_bar_title_container = 2131362375;
        public static int progress_bar_title_image = 2131362376;
        public static int progress_slider_icon = 2131362379;
        public static int progress_slider_icon_external = 2131362380;
        public static int subtitle_text = 2131362747;
        public static int sure = 2131362749;
        public static int text = 2131362768;
        public static int title = 2131362786;
        public static int tv_content = 2131362836;
        public static int tv_read_skip = 2131362837;
        public static int tv_read_unlock_desc = 2131362838;
        public static int tv_read_unlock_title = 2131362839;
        public static int tv_title = 2131362840;
        public static int tv_user_uid = 2131362841;
        public static int tv_version_name = 2131362842;

        private id() {}
    }

    public static final class layout {
        public static int activity_ads3_enhanced = 2131558428;
        public static int activity_text_detail = 2131558429;
        public static int dialog_main_ads_enhanced = 2131558493;
        public static int dialog_read_unlock = 2131558494;
        public static int fragment_settings = 2131558505;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_round = 2131689473;

        private mipmap() {}
    }

    public static final class string {
        public static int ads_advertiser = 2131886107;
        public static int app_name = 2131886146;
        public static int channel = 2131886165;
        public static int lorem_ipsum = 2131886257;
        public static int product_id = 2131886442;
        public static int product_type_id = 2131886443;
        public static int sm_appid = 2131886625;
        public static int sm_key = 2131886626;
        public static int sub_channel_id = 2131886632;
        public static int um_appkey = 2131886638;

        private string() {}
    }

    public static final class style {
        public static int Theme_Chengziqipao = 2131952222;

        private style() {}
    }
}
