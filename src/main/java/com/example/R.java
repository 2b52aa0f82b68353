package com.example;

public final class R {
    private R() {
    }

    public static final class color {
        public static int valhalla_gold = 2130837513;
        public static int valhalla_obsidian = 2130837514;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 2130968583;
        public static int ic_launcher_foreground = 2130968584;
        public static int img_icon_valhalla_1796915189769 = 2130968585;
        public static int img_valhalla_hero_1796915189511 = 2130968586;

        private drawable() {
        }
    }

    public static final class font {
        public static int inter = 2131034112;
        public static int jetbrains_mono = 2131034113;
        public static int playfair_display = 2131034114;

        private font() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131296256;
        public static int ic_launcher_round = 2131296257;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131361793;
        public static int brand_owner = 2131361794;
        public static int cd_add_to_queue = 2131361802;
        public static int cd_clear_search = 2131361803;
        public static int cd_close = 2131361804;
        public static int cd_drive_mode = 2131361805;
        public static int cd_expand_player = 2131361806;
        public static int cd_like = 2131361807;
        public static int cd_mute = 2131361808;
        public static int cd_next = 2131361809;
        public static int cd_pause = 2131361810;
        public static int cd_play = 2131361811;
        public static int cd_previous = 2131361812;
        public static int cd_report_station = 2131361813;
        public static int cd_search = 2131361814;
        public static int cd_share_station = 2131361815;
        public static int cd_shuffle = 2131361816;
        public static int cd_shuffle_off = 2131361817;
        public static int cd_sleep_timer = 2131361818;
        public static int cd_station_artwork = 2131361819;
        public static int cd_unlike = 2131361820;
        public static int cd_unmute = 2131361821;
        public static int cd_valhalla_hero = 2131361822;
        public static int choose_station = 2131361823;
        public static int clear_filters = 2131361824;
        public static int drive_mode = 2131361830;
        public static int empty_search_tip = 2131361832;
        public static int history_empty_tip = 2131361859;
        public static int history_empty_title = 2131361860;
        public static int keep_station = 2131361863;
        public static int liked_empty_tip = 2131361864;
        public static int liked_empty_title = 2131361865;
        public static int nav_browse = 2131361929;
        public static int nav_library = 2131361930;
        public static int nav_odin = 2131361931;
        public static int nav_swipe = 2131361932;
        public static int nav_tune = 2131361933;
        public static int nothing_on_frequency = 2131361936;
        public static int notification_channel_name = 2131361937;
        public static int odin_search_placeholder = 2131361938;
        public static int ready_when_you_are = 2131361941;
        public static int reconnecting_live = 2131361942;
        public static int report_not_working = 2131361943;
        public static int reset_deck = 2131361944;
        public static int retry = 2131361945;
        public static int search_placeholder = 2131361946;
        public static int show_more_stations = 2131361948;
        public static int shuffle = 2131361949;
        public static int skip_station = 2131361950;
        public static int sleep_timer = 2131361951;
        public static int stations_waiting = 2131361955;
        public static int tagline = 2131361959;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_MyApplication = 2131427343;

        private style() {
        }
    }

    public static final class xml {
        public static int automotive_app_desc = 2131558400;
        public static int backup_rules = 2131558401;
        public static int data_extraction_rules = 2131558402;

        private xml() {
        }
    }

}
