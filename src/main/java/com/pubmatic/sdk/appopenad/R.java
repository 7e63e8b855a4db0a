package com.pubmatic.sdk.appopenad;

public final class R {
    private R() {
    }

    public static final class animator {
        private animator() {
        }

        public static int pob_progress_animator = 2130837542;
    }

    public static final class color {
        private color() {
        }

        public static int pob_app_name_text_color = 2131100676;
        public static int pob_app_open_header_bg = 2131100677;
        public static int pob_background_white = 2131100678;
        public static int pob_button_background = 2131100679;
        public static int pob_button_pressed = 2131100680;
        public static int pob_content_background = 2131100681;
        public static int pob_custom_page_background_color = 2131100685;
        public static int pob_forward_arrow_blue = 2131100686;
        public static int pob_forward_arrow_color = 2131100687;
        public static int pob_forward_text_color = 2131100688;
        public static int pob_forward_text_gray = 2131100689;
        public static int pob_semi_transparent_color = 2131100696;
        public static int pob_spinner_background = 2131100698;
    }

    public static final class dimen {
        private dimen() {
        }

        public static int pob_app_icon_margin_end = 2131166497;
        public static int pob_app_icon_size = 2131166498;
        public static int pob_app_name_max_width = 2131166499;
        public static int pob_app_name_text_size = 2131166500;
        public static int pob_content_padding = 2131166505;
        public static int pob_continue_text_margin_end = 2131166506;
        public static int pob_continue_text_size = 2131166507;
        public static int pob_forward_arrow_margin_end = 2131166577;
        public static int pob_forward_arrow_size = 2131166578;
        public static int pob_forward_btn_margin_start = 2131166579;
        public static int pob_forward_btn_padding_end = 2131166580;
        public static int pob_forward_btn_padding_start = 2131166581;
        public static int pob_forward_btn_size = 2131166582;
        public static int pob_header_bottom_margin = 2131166583;
        public static int pob_header_height = 2131166584;
        public static int pob_header_item_spacing = 2131166585;
        public static int pob_header_left_corner_radius = 2131166586;
        public static int pob_header_padding = 2131166587;
        public static int pob_header_padding_start = 2131166588;
        public static int pob_header_right_corner_radius = 2131166589;
        public static int pob_header_width = 2131166590;
        public static int pob_loading_indicator_margin_end = 2131166604;
        public static int pob_vector_icon_height = 2131166622;
        public static int pob_vector_icon_width = 2131166623;
        public static int pob_webview_corner_radius = 2131166624;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int pob_circular_progress_drawable = 2131231731;
        public static int pob_header_rounded_background = 2131231736;
        public static int pob_ic_forward_arrow_blue = 2131231744;
        public static int pob_webview_rounded_background = 2131231758;
    }

    public static final class id {
        private id() {
        }

        public static int pob_app_icon = 2131363222;
        public static int pob_app_name = 2131363223;
        public static int pob_app_open_forward_btn = 2131363224;
        public static int pob_app_open_forward_icon = 2131363225;
        public static int pob_content_container = 2131363227;
        public static int pob_continue_to_app = 2131363228;
        public static int pob_header_action_container = 2131363240;
        public static int pob_header_container = 2131363241;
        public static int pob_loading_indicator = 2131363248;
    }

    public static final class layout {
        private layout() {
        }

        public static int pob_app_open_ad_container = 2131558947;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 2131951659;
        public static int pob_app_icon_description = 2131952277;
        public static int pob_continue_to_app = 2131952278;
        public static int pob_forward_button_description = 2131952279;
        public static int pob_loading_progress_description = 2131952280;
    }
}
