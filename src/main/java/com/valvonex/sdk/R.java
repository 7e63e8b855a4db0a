package com.valvonex.sdk;

public final class R {

    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static int alpha = 2130968638;
        public static int buttonSize = 2130968769;
        public static int circleCrop = 2130968832;
        public static int colorScheme = 2130968907;
        public static int coordinatorLayoutStyle = 2130968971;
        public static int font = 2130969198;
        public static int fontProviderAuthority = 2130969200;
        public static int fontProviderCerts = 2130969201;
        public static int fontProviderFetchStrategy = 2130969203;
        public static int fontProviderFetchTimeout = 2130969204;
        public static int fontProviderPackage = 2130969205;
        public static int fontProviderQuery = 2130969206;
        public static int fontStyle = 2130969208;
        public static int fontVariationSettings = 2130969209;
        public static int fontWeight = 2130969210;
        public static int imageAspectRatio = 2130969265;
        public static int imageAspectRatioAdjust = 2130969266;
        public static int keylines = 2130969324;
        public static int layout_anchor = 2130969337;
        public static int layout_anchorGravity = 2130969338;
        public static int layout_behavior = 2130969339;
        public static int layout_dodgeInsetEdges = 2130969388;
        public static int layout_insetEdge = 2130969398;
        public static int layout_keyline = 2130969399;
        public static int scopeUris = 2130969761;
        public static int statusBarBackground = 2130969885;
        public static int ttcIndex = 2130970102;
    }

    public static final class color {
        private color() {
        }

        public static int common_google_signin_btn_text_dark = 2131099780;
        public static int common_google_signin_btn_text_dark_default = 2131099781;
        public static int common_google_signin_btn_text_dark_disabled = 2131099782;
        public static int common_google_signin_btn_text_dark_focused = 2131099783;
        public static int common_google_signin_btn_text_dark_pressed = 2131099784;
        public static int common_google_signin_btn_text_light = 2131099785;
        public static int common_google_signin_btn_text_light_default = 2131099786;
        public static int common_google_signin_btn_text_light_disabled = 2131099787;
        public static int common_google_signin_btn_text_light_focused = 2131099788;
        public static int common_google_signin_btn_text_light_pressed = 2131099789;
        public static int common_google_signin_btn_tint = 2131099790;
        public static int notification_action_color_filter = 2131100673;
        public static int notification_icon_bg_color = 2131100674;
        public static int ripple_material_light = 2131100716;
        public static int secondary_text_default_material_light = 2131100718;
    }

    public static final class dimen {
        private dimen() {
        }

        public static int compat_button_inset_horizontal_material = 2131165360;
        public static int compat_button_inset_vertical_material = 2131165361;
        public static int compat_button_padding_horizontal_material = 2131165362;
        public static int compat_button_padding_vertical_material = 2131165363;
        public static int compat_control_corner_material = 2131165364;
        public static int compat_notification_large_icon_max_height = 2131165365;
        public static int compat_notification_large_icon_max_width = 2131165366;
        public static int notification_action_icon_size = 2131166469;
        public static int notification_action_text_size = 2131166470;
        public static int notification_big_circle_margin = 2131166471;
        public static int notification_content_margin_start = 2131166472;
        public static int notification_large_icon_height = 2131166473;
        public static int notification_large_icon_width = 2131166474;
        public static int notification_main_column_padding_top = 2131166475;
        public static int notification_media_narrow_margin = 2131166476;
        public static int notification_right_icon_size = 2131166477;
        public static int notification_right_side_padding_top = 2131166478;
        public static int notification_small_icon_background_padding = 2131166479;
        public static int notification_small_icon_size_as_large = 2131166480;
        public static int notification_subtext_size = 2131166481;
        public static int notification_top_pad = 2131166482;
        public static int notification_top_pad_large_text = 2131166483;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int common_full_open_on_phone = 2131231137;
        public static int common_google_signin_btn_icon_dark = 2131231138;
        public static int common_google_signin_btn_icon_dark_focused = 2131231139;
        public static int common_google_signin_btn_icon_dark_normal = 2131231140;
        public static int common_google_signin_btn_icon_dark_normal_background = 2131231141;
        public static int common_google_signin_btn_icon_disabled = 2131231142;
        public static int common_google_signin_btn_icon_light = 2131231143;
        public static int common_google_signin_btn_icon_light_focused = 2131231144;
        public static int common_google_signin_btn_icon_light_normal = 2131231145;
        public static int common_google_signin_btn_icon_light_normal_background = 2131231146;
        public static int common_google_signin_btn_text_dark = 2131231147;
        public static int common_google_signin_btn_text_dark_focused = 2131231148;
        public static int common_google_signin_btn_text_dark_normal = 2131231149;
        public static int common_google_signin_btn_text_dark_normal_background = 2131231150;
        public static int common_google_signin_btn_text_disabled = 2131231151;
        public static int common_google_signin_btn_text_light = 2131231152;
        public static int common_google_signin_btn_text_light_focused = 2131231153;
        public static int common_google_signin_btn_text_light_normal = 2131231154;
        public static int common_google_signin_btn_text_light_normal_background = 2131231155;
        public static int googleg_disabled_color_18 = 2131231296;
        public static int googleg_standard_color_18 = 2131231297;
        public static int notification_action_background = 2131231708;
        public static int notification_bg = 2131231709;
        public static int notification_bg_low = 2131231710;
        public static int notification_bg_low_normal = 2131231711;
        public static int notification_bg_low_pressed = 2131231712;
        public static int notification_bg_normal = 2131231713;
        public static int notification_bg_normal_pressed = 2131231714;
        public static int notification_icon_background = 2131231715;
        public static int notification_template_icon_bg = 2131231717;
        public static int notification_template_icon_low_bg = 2131231718;
        public static int notification_tile_bg = 2131231719;
        public static int notify_panel_notification_icon_bg = 2131231720;
        public static int round_button_background = 2131231780;
    }

    public static final class id {
        private id() {
        }

        public static int action_container = 2131361868;
        public static int action_divider = 2131361870;
        public static int action_image = 2131361871;
        public static int action_text = 2131361878;
        public static int actions = 2131361879;
        public static int adjust_height = 2131361903;
        public static int adjust_width = 2131361904;
        public static int async = 2131361950;
        public static int auto = 2131361951;
        public static int blocking = 2131362050;
        public static int bottom = 2131362062;
        public static int chronometer = 2131362114;
        public static int dark = 2131362190;
        public static int end = 2131362245;
        public static int forever = 2131362351;
        public static int icon = 2131362475;
        public static int icon_group = 2131362479;
        public static int icon_only = 2131362482;
        public static int info = 2131362498;
        public static int italic = 2131362728;
        public static int left = 2131362776;
        public static int light = 2131362781;
        public static int line1 = 2131362783;
        public static int line3 = 2131362784;
        public static int none = 2131363168;
        public static int normal = 2131363169;
        public static int notification_background = 2131363171;
        public static int notification_main_column = 2131363172;
        public static int notification_main_column_container = 2131363173;
        public static int right = 2131363312;
        public static int right_icon = 2131363314;
        public static int right_side = 2131363316;
        public static int standard = 2131363401;
        public static int start = 2131363402;
        public static int tag_transition_group = 2131363429;
        public static int tag_unhandled_key_event_manager = 2131363430;
        public static int tag_unhandled_key_listeners = 2131363431;
        public static int text = 2131363450;
        public static int text2 = 2131363451;
        public static int time = 2131363470;
        public static int title = 2131363472;
        public static int top = 2131363482;
        public static int wide = 2131363568;
    }

    public static final class integer {
        private integer() {
        }

        public static int google_play_services_version = 2131427340;
        public static int status_bar_notification_info_maxnum = 2131427422;
    }

    public static final class layout {
        private layout() {
        }

        public static int close_button = 2131558642;
        public static int notification_action = 2131558931;
        public static int notification_action_tombstone = 2131558932;
        public static int notification_template_custom_big = 2131558939;
        public static int notification_template_icon_group = 2131558940;
        public static int notification_template_part_chronometer = 2131558944;
        public static int notification_template_part_time = 2131558945;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 2131951659;
        public static int common_google_play_services_enable_button = 2131951786;
        public static int common_google_play_services_enable_text = 2131951787;
        public static int common_google_play_services_enable_title = 2131951788;
        public static int common_google_play_services_install_button = 2131951789;
        public static int common_google_play_services_install_text = 2131951790;
        public static int common_google_play_services_install_title = 2131951791;
        public static int common_google_play_services_notification_channel_name = 2131951792;
        public static int common_google_play_services_notification_ticker = 2131951793;
        public static int common_google_play_services_unknown_issue = 2131951798;
        public static int common_google_play_services_unsupported_text = 2131951799;
        public static int common_google_play_services_update_button = 2131951801;
        public static int common_google_play_services_update_text = 2131951802;
        public static int common_google_play_services_update_title = 2131951803;
        public static int common_google_play_services_updating_text = 2131951805;
        public static int common_google_play_services_wear_update_text = 2131951806;
        public static int common_open_on_phone = 2131951807;
        public static int common_signin_button_text = 2131951808;
        public static int common_signin_button_text_long = 2131951809;
        public static int status_bar_notification_info_overflow = 2131952309;
    }

    public static final class style {
        private style() {
        }

        public static int TextAppearance_Compat_Notification = 2132017726;
        public static int TextAppearance_Compat_Notification_Info = 2132017727;
        public static int TextAppearance_Compat_Notification_Line2 = 2132017729;
        public static int TextAppearance_Compat_Notification_Time = 2132017732;
        public static int TextAppearance_Compat_Notification_Title = 2132017734;
        public static int Widget_Compat_NotificationActionContainer = 2132018105;
        public static int Widget_Compat_NotificationActionText = 2132018106;
        public static int Widget_Support_CoordinatorLayout = 2132018415;
    }

    public static final class styleable {
        private styleable() {
        }

        public static int[] ColorStateListItem = new int[]{16843173, 16843551, 16844359, 2130968638, 2130969325};
        public static int ColorStateListItem_alpha = 3;
        public static int ColorStateListItem_android_alpha = 1;
        public static int ColorStateListItem_android_color = 0;
        public static int ColorStateListItem_android_lStar = 2;
        public static int ColorStateListItem_lStar = 4;
        public static int[] CoordinatorLayout = new int[]{2130969324, 2130969885};
        public static int CoordinatorLayout_keylines = 0;
        public static int CoordinatorLayout_statusBarBackground = 1;
        public static int[] CoordinatorLayout_Layout = new int[]{16842931, 2130969337, 2130969338, 2130969339, 2130969388, 2130969398, 2130969399};
        public static int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static int CoordinatorLayout_Layout_layout_anchor = 1;
        public static int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static int CoordinatorLayout_Layout_layout_behavior = 3;
        public static int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static int CoordinatorLayout_Layout_layout_keyline = 6;
        public static int[] FontFamily = new int[]{2130969200, 2130969201, 2130969202, 2130969203, 2130969204, 2130969205, 2130969206, 2130969207};
        public static int FontFamily_fontProviderAuthority = 0;
        public static int FontFamily_fontProviderCerts = 1;
        public static int FontFamily_fontProviderFallbackQuery = 2;
        public static int FontFamily_fontProviderFetchStrategy = 3;
        public static int FontFamily_fontProviderFetchTimeout = 4;
        public static int FontFamily_fontProviderPackage = 5;
        public static int FontFamily_fontProviderQuery = 6;
        public static int FontFamily_fontProviderSystemFontFamily = 7;
        public static int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969198, 2130969208, 2130969209, 2130969210, 2130970102};
        public static int FontFamilyFont_android_font = 0;
        public static int FontFamilyFont_android_fontStyle = 2;
        public static int FontFamilyFont_android_fontVariationSettings = 4;
        public static int FontFamilyFont_android_fontWeight = 1;
        public static int FontFamilyFont_android_ttcIndex = 3;
        public static int FontFamilyFont_font = 5;
        public static int FontFamilyFont_fontStyle = 6;
        public static int FontFamilyFont_fontVariationSettings = 7;
        public static int FontFamilyFont_fontWeight = 8;
        public static int FontFamilyFont_ttcIndex = 9;
        public static int[] GradientColor = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static int GradientColor_android_centerColor = 7;
        public static int GradientColor_android_centerX = 3;
        public static int GradientColor_android_centerY = 4;
        public static int GradientColor_android_endColor = 1;
        public static int GradientColor_android_endX = 10;
        public static int GradientColor_android_endY = 11;
        public static int GradientColor_android_gradientRadius = 5;
        public static int GradientColor_android_startColor = 0;
        public static int GradientColor_android_startX = 8;
        public static int GradientColor_android_startY = 9;
        public static int GradientColor_android_tileMode = 6;
        public static int GradientColor_android_type = 2;
        public static int[] GradientColorItem = new int[]{16843173, 16844052};
        public static int GradientColorItem_android_color = 0;
        public static int GradientColorItem_android_offset = 1;
        public static int[] LoadingImageView = new int[]{2130968832, 2130969265, 2130969266};
        public static int LoadingImageView_circleCrop = 0;
        public static int LoadingImageView_imageAspectRatio = 1;
        public static int LoadingImageView_imageAspectRatioAdjust = 2;
        public static int[] SignInButton = new int[]{2130968769, 2130968907, 2130969761};
        public static int SignInButton_buttonSize = 0;
        public static int SignInButton_colorScheme = 1;
        public static int SignInButton_scopeUris = 2;
    }

}
