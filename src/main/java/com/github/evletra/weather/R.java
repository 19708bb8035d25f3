package com.github.evletra.weather;

public final class R {
    private R() {}

    public static final class attr {
        public static final int angle = 2130968635;
        public static final int fadeOutTime = 2130969050;
        public static final int font = 2130969082;
        public static final int fontProviderAuthority = 2130969084;
        public static final int fontProviderCerts = 2130969085;
        public static final int fontProviderFetchStrategy = 2130969086;
        public static final int fontProviderFetchTimeout = 2130969087;
        public static final int fontProviderPackage = 2130969088;
        public static final int fontProviderQuery = 2130969089;
        public static final int fontStyle = 2130969092;
        public static final int fontWeight = 2130969094;
        public static final int fps = 2130969096;
        public static final int lifeTime = 2130969279;
        public static final int numParticles = 2130969426;
        public static final int orientationMode = 2130969447;
        public static final int startingWeather = 2130969688;

        private attr() {}
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;

        private bool() {}
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131100025;
        public static final int notification_icon_bg_color = 2131100026;
        public static final int ripple_material_light = 2131100068;
        public static final int secondary_text_default_material_light = 2131100075;

        private color() {}
    }

    public static final class dimen {
        public static final int big_confetti_size = 2131165314;
        public static final int compat_button_inset_horizontal_material = 2131165346;
        public static final int compat_button_inset_vertical_material = 2131165347;
        public static final int compat_button_padding_horizontal_material = 2131165348;
        public static final int compat_button_padding_vertical_material = 2131165349;
        public static final int compat_control_corner_material = 2131165350;
        public static final int confetti_default_elevation = 2131165353;
        public static final int default_confetti_size = 2131165380;
        public static final int default_explosion_radius = 2131165382;
        public static final int default_velocity_fast = 2131165383;
        public static final int default_velocity_normal = 2131165384;
        public static final int default_velocity_slow = 2131165385;
        public static final int notification_action_icon_size = 2131165817;
        public static final int notification_action_text_size = 2131165818;
        public static final int notification_big_circle_margin = 2131165819;
        public static final int notification_content_margin_start = 2131165820;
        public static final int notification_large_icon_height = 2131165824;
        public static final int notification_large_icon_width = 2131165825;
        public static final int notification_main_column_padding_top = 2131165826;
        public static final int notification_media_narrow_margin = 2131165827;
        public static final int notification_right_icon_size = 2131165828;
        public static final int notification_right_side_padding_top = 2131165829;
        public static final int notification_small_icon_background_padding = 2131165830;
        public static final int notification_small_icon_size_as_large = 2131165831;
        public static final int notification_subtext_size = 2131165832;
        public static final int notification_top_pad = 2131165834;
        public static final int notification_top_pad_large_text = 2131165835;

        private dimen() {}
    }

    public static final class drawable {
        public static final int notification_action_background = 2131231948;
        public static final int notification_bg = 2131231949;
        public static final int notification_bg_low = 2131231950;
        public static final int notification_bg_low_normal = 2131231951;
        public static final int notification_bg_low_pressed = 2131231952;
        public static final int notification_bg_normal = 2131231953;
        public static final int notification_bg_normal_pressed = 2131231954;
        public static final int notification_icon_background = 2131231956;
        public static final int notification_template_icon_bg = 2131231957;
        public static final int notification_template_icon_low_bg = 2131231958;
        public static final int notification_tile_bg = 2131231959;
        public static final int notify_panel_notification_icon_bg = 2131231960;
        public static final int rain = 2131232018;
        public static final int snow = 2131232074;

        private drawable() {}
    }

    public static final class id {
        public static final int DISABLE = 2131427342;
        public static final int ENABLE = 2131427343;
        public static final int RAIN = 2131427365;
        public static final int SNOW = 2131427372;
        public static final int SUN = 2131427373;
        public static final int action_container = 2131427436;
        public static final int action_divider = 2131427439;
        public static final int action_image = 2131427440;
        public static final int action_text = 2131427454;
        public static final int actions = 2131427456;
        public static final int async = 2131427586;
        public static final int blocking = 2131427647;
        public static final int chronometer = 2131427826;
        public static final int forever = 2131428410;
        public static final int icon = 2131428565;
        public static final int icon_group = 2131428579;
        public static final int info = 2131428634;
        public static final int italic = 2131428672;
        public static final int line1 = 2131428777;
        public static final int line3 = 2131428778;
        public static final int normal = 2131429011;
        public static final int notification_background = 2131429017;
        public static final int notification_main_column = 2131429022;
        public static final int notification_main_column_container = 2131429023;
        public static final int right_icon = 2131429257;
        public static final int right_side = 2131429258;
        public static final int tag_transition_group = 2131429613;
        public static final int text = 2131429629;
        public static final int text2 = 2131429631;
        public static final int time = 2131429714;
        public static final int title = 2131429720;

        private id() {}
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131492918;

        private integer() {}
    }

    public static final class layout {
        public static final int notification_action = 2131624527;
        public static final int notification_action_tombstone = 2131624528;
        public static final int notification_template_custom_big = 2131624542;
        public static final int notification_template_icon_group = 2131624543;
        public static final int notification_template_part_chronometer = 2131624547;
        public static final int notification_template_part_time = 2131624548;

        private layout() {}
    }

    public static final class string {
        public static final int app_name = 2131951800;
        public static final int status_bar_notification_info_overflow = 2131952482;

        private string() {}
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2132017701;
        public static final int TextAppearance_Compat_Notification_Info = 2132017702;
        public static final int TextAppearance_Compat_Notification_Line2 = 2132017704;
        public static final int TextAppearance_Compat_Notification_Time = 2132017707;
        public static final int TextAppearance_Compat_Notification_Title = 2132017709;
        public static final int Widget_Compat_NotificationActionContainer = 2132017963;
        public static final int Widget_Compat_NotificationActionText = 2132017964;

        private style() {}
    }

    public static final class styleable {
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int FontFamily_fontProviderSystemFontFamily = 6;
        public static final int WeatherView_angle = 0;
        public static final int WeatherView_fadeOutTime = 1;
        public static final int WeatherView_fps = 2;
        public static final int WeatherView_lifeTime = 3;
        public static final int WeatherView_numParticles = 4;
        public static final int WeatherView_orientationMode = 5;
        public static final int WeatherView_startingWeather = 6;
        public static final int[] FontFamily = new int[]{2130969084, 2130969085, 2130969086, 2130969087, 2130969088, 2130969089, 2130969090};
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969082, 2130969092, 2130969093, 2130969094, 2130969936};
        public static final int[] WeatherView = new int[]{2130968635, 2130969050, 2130969096, 2130969279, 2130969426, 2130969447, 2130969688};

        private styleable() {}
    }
}
