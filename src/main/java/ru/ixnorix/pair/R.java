package ru.ixnorix.pair;

public final class R {
    private R() {}

    public static final class color {
        public static int pair_background = 2130837521;
        public static int pair_background_dark = 2130837522;
        public static int pair_blue = 2130837523;
        public static int pair_grass = 2130837524;
        public static int pair_lime_light = 2130837525;
        public static int pair_line = 2130837526;
        public static int pair_navy = 2130837527;
        public static int pair_pink = 2130837528;
        public static int pair_sky = 2130837529;
        public static int widget_button = 2130837532;
        public static int widget_female = 2130837533;
        public static int widget_male = 2130837534;
        public static int widget_muted = 2130837535;
        public static int widget_on_button = 2130837536;
        public static int widget_partner = 2130837537;
        public static int widget_self = 2130837538;
        public static int widget_surface = 2130837539;
        public static int widget_text = 2130837540;
        public static int widget_wait = 2130837541;

        private color() {}
    }

    public static final class drawable {
        public static int cover_adult = 2130968595;
        public static int cover_after_quarrel = 2130968596;
        public static int cover_anniversary = 2130968597;
        public static int cover_big_decisions = 2130968598;
        public static int cover_childhood = 2130968599;
        public static int cover_date = 2130968600;
        public static int cover_date_questions = 2130968601;
        public static int cover_deep = 2130968602;
        public static int cover_distance = 2130968603;
        public static int cover_dreams = 2130968604;
        public static int cover_first_years = 2130968605;
        public static int cover_friends = 2130968606;
        public static int cover_funny = 2130968607;
        public static int cover_gratitude = 2130968608;
        public static int cover_hard_times = 2130968609;
        public static int cover_home = 2130968610;
        public static int cover_home_order = 2130968611;
        public static int cover_kids = 2130968612;
        public static int cover_light = 2130968613;
        public static int cover_moving = 2130968614;
        public static int cover_parents = 2130968615;
        public static int cover_quarrels = 2130968616;
        public static int cover_ten_years = 2130968617;
        public static int cover_travel = 2130968618;
        public static int cover_trust = 2130968619;
        public static int cover_who = 2130968620;
        public static int cover_work_rest = 2130968621;
        public static int cover_yes_no = 2130968622;
        public static int date_01 = 2130968623;
        public static int date_02 = 2130968624;
        public static int date_03 = 2130968625;
        public static int date_04 = 2130968626;
        public static int date_05 = 2130968627;
        public static int date_06 = 2130968628;
        public static int date_07 = 2130968629;
        public static int date_08 = 2130968630;
        public static int date_11 = 2130968631;
        public static int date_12 = 2130968632;
        public static int date_14 = 2130968633;
        public static int date_15 = 2130968634;
        public static int date_16 = 2130968635;
        public static int date_17 = 2130968636;
        public static int date_18 = 2130968637;
        public static int date_19 = 2130968638;
        public static int date_20 = 2130968639;
        public static int date_21 = 2130968640;
        public static int date_22 = 2130968641;
        public static int date_23 = 2130968642;
        public static int date_24 = 2130968643;
        public static int det_blue = 2130968644;
        public static int det_bouquet = 2130968645;
        public static int det_cake = 2130968646;
        public static int det_capsule = 2130968647;
        public static int det_card = 2130968648;
        public static int det_cheese = 2130968649;
        public static int det_gallery = 2130968650;
        public static int det_keys = 2130968651;
        public static int det_lift = 2130968652;
        public static int det_lighthouse = 2130968653;
        public static int det_music = 2130968654;
        public static int det_photo = 2130968655;
        public static int det_plant = 2130968656;
        public static int det_snow = 2130968657;
        public static int det_train = 2130968658;
        public static int game_bottle = 2130968659;
        public static int game_bottle_table = 2130968660;
        public static int game_bridge = 2130968661;
        public static int game_bridge_cliffs = 2130968662;
        public static int game_bridge_her = 2130968663;
        public static int game_bridge_him = 2130968664;
        public static int game_plank = 2130968665;
        public static int ic_launcher_foreground = 2130968674;
        public static int onb_about_you = 2130968688;
        public static int onb_anniversary = 2130968689;
        public static int onb_evening = 2130968690;
        public static int onb_five_minutes = 2130968691;
        public static int onb_invite = 2130968692;
        public static int onb_notifications = 2130968693;
        public static int onb_together = 2130968694;
        public static int onb_two_views = 2130968695;
        public static int onb_with = 2130968696;
        public static int onb_without = 2130968697;
        public static int scene_anniv = 2130968698;
        public static int scene_invite = 2130968699;
        public static int scene_map = 2130968700;
        public static int scene_paywall = 2130968701;
        public static int scene_qdark = 2130968702;
        public static int scene_qlight = 2130968703;
        public static int scene_test = 2130968704;
        public static int splash_art = 2130968705;
        public static int tile_battleship = 2130968706;
        public static int tile_checkers = 2130968707;
        public static int tile_date_tall = 2130968708;
        public static int tile_date_wide = 2130968709;
        public static int tile_detective = 2130968710;
        public static int tile_dice_tall = 2130968711;
        public static int tile_durak = 2130968712;
        public static int tile_erudit = 2130968713;
        public static int tile_game_tall = 2130968714;
        public static int tile_game_wide = 2130968715;
        public static int tile_hangman = 2130968716;
        public static int tile_invite_tall = 2130968717;
        public static int tile_invite_wide = 2130968718;
        public static int tile_map_tall = 2130968719;
        public static int tile_map_wide = 2130968720;
        public static int tile_mines = 2130968721;
        public static int tile_mood_tall = 2130968722;
        public static int tile_mood_wide = 2130968723;
        public static int tile_one_phone_tall = 2130968724;
        public static int tile_one_phone_wide = 2130968725;
        public static int tile_pair_dates_tall = 2130968726;
        public static int tile_pair_dates_wide = 2130968727;
        public static int tile_quiz_tall = 2130968728;
        public static int tile_quiz_wide = 2130968729;
        public static int tile_talk_tall = 2130968730;
        public static int tile_talk_wide = 2130968731;
        public static int tile_think_tall = 2130968732;
        public static int tile_think_wide = 2130968733;
        public static int tile_truth = 2130968734;
        public static int tile_ttt_tall = 2130968735;
        public static int widget_bg = 2130968736;
        public static int widget_button = 2130968737;
        public static int widget_check_female = 2130968738;
        public static int widget_check_female_dashed = 2130968739;
        public static int widget_check_male = 2130968740;
        public static int widget_check_male_dashed = 2130968741;
        public static int widget_check_partner = 2130968742;
        public static int widget_check_self = 2130968743;
        public static int widget_heart = 2130968744;
        public static int widget_tick_female = 2130968745;
        public static int widget_tick_male = 2130968746;
        public static int widget_wait = 2130968747;

        private drawable() {}
    }

    public static final class font {
        public static int montserrat_bold = 2131034112;
        public static int montserrat_extrabold = 2131034113;
        public static int montserrat_medium = 2131034114;
        public static int montserrat_regular = 2131034115;
        public static int montserrat_semibold = 2131034116;

        private font() {}
    }

    public static final class id {
        public static int days_button = 2131099705;
        public static int days_caption = 2131099706;
        public static int days_number = 2131099707;
        public static int days_streak = 2131099708;
        public static int days_streak_text = 2131099709;
        public static int question_button = 2131099741;
        public static int question_label = 2131099742;
        public static int question_note = 2131099743;
        public static int question_title = 2131099744;
        public static int ring_first = 2131099748;
        public static int ring_second = 2131099749;
        public static int widget_root = 2131099790;

        private id() {}
    }

    public static final class layout {
        public static int widget_days = 2131230729;
        public static int widget_days_small = 2131230730;
        public static int widget_question = 2131230731;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131296256;
        public static int ic_launcher_round = 2131296257;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 2131361795;
        public static int product_brand = 2131361901;
        public static int product_browser_missing = 2131361902;
        public static int product_download_blocked = 2131361903;
        public static int product_external_links_disabled = 2131361904;
        public static int product_loading = 2131361905;
        public static int product_navigation_blocked = 2131361906;
        public static int product_page_load_error = 2131361907;
        public static int product_page_load_title = 2131361908;
        public static int product_renderer_error = 2131361909;
        public static int product_retry = 2131361910;
        public static int product_tagline = 2131361911;
        public static int product_tls_error = 2131361912;
        public static int widget_days_description = 2131361926;
        public static int widget_days_label = 2131361927;
        public static int widget_days_small_label = 2131361928;
        public static int widget_question_description = 2131361929;
        public static int widget_question_label = 2131361930;

        private string() {}
    }

    public static final class style {
        public static int Theme_Pair = 2131427337;

        private style() {}
    }

    public static final class xml {
        public static int backup_rules = 2131558400;
        public static int data_extraction_rules = 2131558401;
        public static int network_security_config = 2131558402;
        public static int photo_paths = 2131558403;
        public static int widget_days_info = 2131558404;
        public static int widget_days_small_info = 2131558405;
        public static int widget_question_info = 2131558406;

        private xml() {}
    }
}
