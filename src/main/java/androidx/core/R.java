package androidx.core;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int alpha;
        public static final int font = 2130968791;
        public static final int fontProviderAuthority = 2130968793;
        public static final int fontProviderCerts = 2130968794;
        public static final int fontProviderFetchStrategy = 2130968795;
        public static final int fontProviderFetchTimeout = 2130968796;
        public static final int fontProviderPackage = 2130968797;
        public static final int fontProviderQuery = 2130968798;
        public static final int fontStyle = 2130968799;
        public static final int fontVariationSettings = 2130968800;
        public static final int fontWeight = 2130968801;
        public static final int ttcIndex = 2130969153;

        static {
            alpha = 2130968615;
        }

        private attr() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter;
        public static final int notification_icon_bg_color = 2131099761;
        public static final int ripple_material_light = 2131099771;
        public static final int secondary_text_default_material_light = 2131099777;

        static {
            notification_action_color_filter = 2131099760;
        }

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165262;
        public static final int compat_button_inset_vertical_material = 2131165263;
        public static final int compat_button_padding_horizontal_material = 2131165264;
        public static final int compat_button_padding_vertical_material = 2131165265;
        public static final int compat_control_corner_material = 2131165266;
        public static final int compat_notification_large_icon_max_height;
        public static final int compat_notification_large_icon_max_width;
        public static final int notification_action_icon_size = 2131165376;
        public static final int notification_action_text_size = 2131165377;
        public static final int notification_big_circle_margin;
        public static final int notification_content_margin_start = 2131165379;
        public static final int notification_large_icon_height = 2131165380;
        public static final int notification_large_icon_width;
        public static final int notification_main_column_padding_top = 2131165382;
        public static final int notification_media_narrow_margin = 2131165383;
        public static final int notification_right_icon_size;
        public static final int notification_right_side_padding_top = 2131165385;
        public static final int notification_small_icon_background_padding;
        public static final int notification_small_icon_size_as_large;
        public static final int notification_subtext_size;
        public static final int notification_top_pad;
        public static final int notification_top_pad_large_text;

        static {
            notification_big_circle_margin = 2131165378;
            notification_large_icon_width = 2131165381;
            notification_right_icon_size = 2131165384;
            notification_small_icon_background_padding = 2131165386;
            notification_small_icon_size_as_large = 2131165387;
            notification_subtext_size = 2131165388;
            notification_top_pad = 2131165389;
            notification_top_pad_large_text = 2131165390;
            compat_notification_large_icon_max_height = 2131165267;
            compat_notification_large_icon_max_width = 2131165268;
        }

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131230843;
        public static final int notification_bg;
        public static final int notification_bg_low;
        public static final int notification_bg_low_normal = 2131230846;
        public static final int notification_bg_low_pressed = 2131230847;
        public static final int notification_bg_normal = 2131230848;
        public static final int notification_bg_normal_pressed = 2131230849;
        public static final int notification_icon_background;
        public static final int notification_template_icon_bg;
        public static final int notification_template_icon_low_bg;
        public static final int notification_tile_bg = 2131230853;
        public static final int notify_panel_notification_icon_bg = 2131230854;

        static {
            notification_bg = 2131230844;
            notification_bg_low = 2131230845;
            notification_icon_background = 2131230850;
            notification_template_icon_bg = 2131230851;
            notification_template_icon_low_bg = 2131230852;
        }

        private drawable() {
        }
    }

    public static final class id {
        // Ids that core 1.1.0's ViewCompat reads, numbered after the ones above.
        public static final int accessibility_action_clickable_span = 2131296522;
        public static final int accessibility_custom_action_0 = 2131296523;
        public static final int accessibility_custom_action_1 = 2131296524;
        public static final int accessibility_custom_action_2 = 2131296525;
        public static final int accessibility_custom_action_3 = 2131296526;
        public static final int accessibility_custom_action_4 = 2131296527;
        public static final int accessibility_custom_action_5 = 2131296528;
        public static final int accessibility_custom_action_6 = 2131296529;
        public static final int accessibility_custom_action_7 = 2131296530;
        public static final int accessibility_custom_action_8 = 2131296531;
        public static final int accessibility_custom_action_9 = 2131296532;
        public static final int accessibility_custom_action_10 = 2131296533;
        public static final int accessibility_custom_action_11 = 2131296534;
        public static final int accessibility_custom_action_12 = 2131296535;
        public static final int accessibility_custom_action_13 = 2131296536;
        public static final int accessibility_custom_action_14 = 2131296537;
        public static final int accessibility_custom_action_15 = 2131296538;
        public static final int accessibility_custom_action_16 = 2131296539;
        public static final int accessibility_custom_action_17 = 2131296540;
        public static final int accessibility_custom_action_18 = 2131296541;
        public static final int accessibility_custom_action_19 = 2131296542;
        public static final int accessibility_custom_action_20 = 2131296543;
        public static final int accessibility_custom_action_21 = 2131296544;
        public static final int accessibility_custom_action_22 = 2131296545;
        public static final int accessibility_custom_action_23 = 2131296546;
        public static final int accessibility_custom_action_24 = 2131296547;
        public static final int accessibility_custom_action_25 = 2131296548;
        public static final int accessibility_custom_action_26 = 2131296549;
        public static final int accessibility_custom_action_27 = 2131296550;
        public static final int accessibility_custom_action_28 = 2131296551;
        public static final int accessibility_custom_action_29 = 2131296552;
        public static final int accessibility_custom_action_30 = 2131296553;
        public static final int accessibility_custom_action_31 = 2131296554;
        public static final int tag_accessibility_actions = 2131296555;
        public static final int tag_accessibility_clickable_spans = 2131296556;
        public static final int tag_accessibility_heading = 2131296557;
        public static final int tag_accessibility_pane_title = 2131296558;
        public static final int tag_screen_reader_focusable = 2131296559;
        public static final int action_container;
        public static final int action_divider;
        public static final int action_image;
        public static final int action_text;
        public static final int actions;
        public static final int async = 2131296290;
        public static final int blocking = 2131296294;
        public static final int chronometer;
        public static final int forever = 2131296356;
        public static final int icon;
        public static final int icon_group = 2131296367;
        public static final int info;
        public static final int italic = 2131296377;
        public static final int line1;
        public static final int line3;
        public static final int normal = 2131296413;
        public static final int notification_background;
        public static final int notification_main_column;
        public static final int notification_main_column_container;
        public static final int right_icon;
        public static final int right_side;
        public static final int tag_transition_group;
        public static final int tag_unhandled_key_event_manager;
        public static final int tag_unhandled_key_listeners;
        public static final int text;
        public static final int text2;
        public static final int time;
        public static final int title;

        static {
            action_container = 2131296270;
            action_divider = 2131296272;
            action_image = 2131296273;
            action_text = 2131296279;
            actions = 2131296280;
            chronometer = 2131296317;
            icon = 2131296366;
            info = 2131296373;
            line1 = 2131296386;
            line3 = 2131296387;
            notification_background = 2131296414;
            notification_main_column = 2131296415;
            notification_main_column_container = 2131296416;
            right_icon = 2131296438;
            right_side = 2131296439;
            tag_transition_group = 2131296505;
            tag_unhandled_key_event_manager = 2131296506;
            tag_unhandled_key_listeners = 2131296507;
            text = 2131296508;
            text2 = 2131296509;
            time = 2131296520;
            title = 2131296521;
        }

        private id() {
        }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum;

        static {
            status_bar_notification_info_maxnum = 2131361806;
        }

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action;
        public static final int notification_action_tombstone;
        public static final int notification_template_custom_big;
        public static final int notification_template_icon_group = 2131492926;
        public static final int notification_template_part_chronometer = 2131492927;
        public static final int notification_template_part_time = 2131492928;

        static {
            notification_action = 2131492923;
            notification_action_tombstone = 2131492924;
            notification_template_custom_big = 2131492925;
        }

        private layout() {
        }
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow;

        static {
            status_bar_notification_info_overflow = 2131624084;
        }

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131689756;
        public static final int TextAppearance_Compat_Notification_Info = 2131689757;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131689758;
        public static final int TextAppearance_Compat_Notification_Time = 2131689759;
        public static final int TextAppearance_Compat_Notification_Title = 2131689760;
        public static final int Widget_Compat_NotificationActionContainer = 2131689926;
        public static final int Widget_Compat_NotificationActionText = 2131689927;

        private style() {
        }
    }

    public static final class styleable {
        public static final int ColorStateListItem_alpha;
        public static final int ColorStateListItem_android_alpha;
        public static final int ColorStateListItem_android_color;
        public static final int FontFamilyFont_android_font;
        public static final int FontFamilyFont_android_fontStyle;
        public static final int FontFamilyFont_android_fontVariationSettings;
        public static final int FontFamilyFont_android_fontWeight;
        public static final int FontFamilyFont_android_ttcIndex;
        public static final int FontFamilyFont_font;
        public static final int FontFamilyFont_fontStyle;
        public static final int FontFamilyFont_fontVariationSettings;
        public static final int FontFamilyFont_fontWeight;
        public static final int FontFamilyFont_ttcIndex;
        public static final int FontFamily_fontProviderAuthority;
        public static final int FontFamily_fontProviderCerts;
        public static final int FontFamily_fontProviderFetchStrategy;
        public static final int FontFamily_fontProviderFetchTimeout;
        public static final int FontFamily_fontProviderPackage;
        public static final int FontFamily_fontProviderQuery;
        public static final int GradientColorItem_android_color;
        public static final int GradientColorItem_android_offset;
        public static final int GradientColor_android_centerColor;
        public static final int GradientColor_android_centerX;
        public static final int GradientColor_android_centerY;
        public static final int GradientColor_android_endColor;
        public static final int GradientColor_android_endX;
        public static final int GradientColor_android_endY;
        public static final int GradientColor_android_gradientRadius;
        public static final int GradientColor_android_startColor;
        public static final int GradientColor_android_startX;
        public static final int GradientColor_android_startY;
        public static final int GradientColor_android_tileMode;
        public static final int GradientColor_android_type;
        public static final int[] ColorStateListItem = {16843173, 16843551, 2130968615};
        public static final int[] FontFamily = {2130968793, 2130968794, 2130968795, 2130968796, 2130968797, 2130968798};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130968791, 2130968799, 2130968800, 2130968801, 2130969153};
        public static final int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static final int[] GradientColorItem = {16843173, 16844052};

        static {
            ColorStateListItem_android_color = 0;
            ColorStateListItem_android_alpha = 1;
            ColorStateListItem_alpha = 2;
            FontFamilyFont_android_font = 0;
            FontFamilyFont_android_fontWeight = 1;
            FontFamilyFont_android_fontStyle = 2;
            FontFamilyFont_android_ttcIndex = 3;
            FontFamilyFont_android_fontVariationSettings = 4;
            FontFamilyFont_font = 5;
            FontFamilyFont_fontStyle = 6;
            FontFamilyFont_fontVariationSettings = 7;
            FontFamilyFont_fontWeight = 8;
            FontFamilyFont_ttcIndex = 9;
            GradientColor_android_startColor = 0;
            GradientColor_android_endColor = 1;
            GradientColor_android_type = 2;
            GradientColor_android_centerX = 3;
            GradientColor_android_centerY = 4;
            GradientColor_android_gradientRadius = 5;
            GradientColor_android_tileMode = 6;
            GradientColor_android_centerColor = 7;
            GradientColor_android_startX = 8;
            GradientColor_android_startY = 9;
            GradientColor_android_endX = 10;
            GradientColor_android_endY = 11;
            GradientColorItem_android_color = 0;
            GradientColorItem_android_offset = 1;
            FontFamily_fontProviderAuthority = 0;
            FontFamily_fontProviderCerts = 1;
            FontFamily_fontProviderFetchStrategy = 2;
            FontFamily_fontProviderFetchTimeout = 3;
            FontFamily_fontProviderPackage = 4;
            FontFamily_fontProviderQuery = 5;
        }

        private styleable() {
        }
    }
}
