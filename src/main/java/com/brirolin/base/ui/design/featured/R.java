package com.brirolin.base.ui.design.featured;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int basic_brand_color_0 = 2131099698;

        public static final int basic_brand_color_negative_2 = 2131099699;

        public static final int basic_brand_color_negative_4 = 2131099700;

        public static final int basic_brand_color_negative_6 = 2131099701;

        public static final int basic_brand_color_negative_8 = 2131099702;

        public static final int basic_brand_color_negative_9 = 2131099703;

        public static final int basic_brand_color_positive_2 = 2131099704;

        public static final int basic_brand_color_positive_4 = 2131099705;

        public static final int basic_brand_color_positive_6 = 2131099706;

        public static final int basic_brand_color_positive_8 = 2131099707;

        public static final int basic_brand_color_positive_9 = 2131099708;

        public static final int basic_error_color_0 = 2131099709;

        public static final int basic_error_color_negative_2 = 2131099710;

        public static final int basic_error_color_negative_4 = 2131099711;

        public static final int basic_error_color_negative_6 = 2131099712;

        public static final int basic_error_color_negative_8 = 2131099713;

        public static final int basic_error_color_negative_9 = 2131099714;

        public static final int basic_error_color_positive_2 = 2131099715;

        public static final int basic_error_color_positive_4 = 2131099716;

        public static final int basic_error_color_positive_6 = 2131099717;

        public static final int basic_error_color_positive_8 = 2131099718;

        public static final int basic_error_color_positive_9 = 2131099719;

        public static final int basic_link_color_0 = 2131099720;

        public static final int basic_link_color_negative_2 = 2131099721;

        public static final int basic_link_color_negative_4 = 2131099722;

        public static final int basic_link_color_negative_6 = 2131099723;

        public static final int basic_link_color_negative_8 = 2131099724;

        public static final int basic_link_color_negative_9 = 2131099725;

        public static final int basic_link_color_positive_2 = 2131099726;

        public static final int basic_link_color_positive_4 = 2131099727;

        public static final int basic_link_color_positive_6 = 2131099728;

        public static final int basic_link_color_positive_8 = 2131099729;

        public static final int basic_link_color_positive_9 = 2131099730;

        public static final int basic_neutral_color_0 = 2131099731;

        public static final int basic_neutral_color_1 = 2131099732;

        public static final int basic_neutral_color_10 = 2131099733;

        public static final int basic_neutral_color_2 = 2131099734;

        public static final int basic_neutral_color_3 = 2131099735;

        public static final int basic_neutral_color_4 = 2131099736;

        public static final int basic_neutral_color_5 = 2131099737;

        public static final int basic_neutral_color_6 = 2131099738;

        public static final int basic_neutral_color_7 = 2131099739;

        public static final int basic_neutral_color_8 = 2131099740;

        public static final int basic_neutral_color_9 = 2131099741;

        public static final int basic_neutral_color_9_5 = 2131099742;

        public static final int basic_neutral_variant_color_0 = 2131099743;

        public static final int basic_neutral_variant_color_02 = 2131099744;

        public static final int basic_neutral_variant_color_03 = 2131099745;

        public static final int basic_neutral_variant_color_04 = 2131099746;

        public static final int basic_neutral_variant_color_negative_2 = 2131099747;

        public static final int basic_neutral_variant_color_negative_4 = 2131099748;

        public static final int basic_neutral_variant_color_negative_6 = 2131099749;

        public static final int basic_neutral_variant_color_negative_8 = 2131099750;

        public static final int basic_neutral_variant_color_negative_9 = 2131099751;

        public static final int basic_neutral_variant_color_positive_2 = 2131099752;

        public static final int basic_neutral_variant_color_positive_4 = 2131099753;

        public static final int basic_neutral_variant_color_positive_6 = 2131099754;

        public static final int basic_neutral_variant_color_positive_8 = 2131099755;

        public static final int basic_neutral_variant_color_positive_9 = 2131099756;

        public static final int basic_success_color_0 = 2131099757;

        public static final int basic_success_color_negative_2 = 2131099758;

        public static final int basic_success_color_negative_4 = 2131099759;

        public static final int basic_success_color_negative_6 = 2131099760;

        public static final int basic_success_color_negative_8 = 2131099761;

        public static final int basic_success_color_negative_9 = 2131099762;

        public static final int basic_success_color_positive_2 = 2131099763;

        public static final int basic_success_color_positive_4 = 2131099764;

        public static final int basic_success_color_positive_6 = 2131099765;

        public static final int basic_success_color_positive_8 = 2131099766;

        public static final int basic_success_color_positive_9 = 2131099767;

        private color() {
        }
    }

    public static final class dimen {
        public static final int basic_round_button = 2131165270;

        public static final int basic_round_dialog = 2131165271;

        public static final int text_l = 2131165699;

        public static final int text_m = 2131165700;

        public static final int text_s = 2131165701;

        public static final int text_xl = 2131165702;

        public static final int text_xs = 2131165703;

        public static final int text_xxl = 2131165704;

        public static final int text_xxs = 2131165705;

        public static final int text_xxxl = 2131165706;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int basic_check_button_selected = 2131230861;

        public static final int basic_dialogs_round_background = 2131230862;

        public static final int basic_icon_arrow_back_l = 2131230863;

        public static final int basic_icon_arrow_back_l_light = 2131230864;

        public static final int basic_icon_arrow_back_m = 2131230865;

        public static final int basic_icon_arrow_back_m_light = 2131230866;

        public static final int basic_icon_arrow_next_l = 2131230867;

        public static final int basic_icon_arrow_next_m = 2131230868;

        public static final int basic_icon_arrow_next_s = 2131230869;

        public static final int basic_icon_back_black = 2131230870;

        public static final int basic_icon_back_white = 2131230871;

        public static final int basic_icon_more_black = 2131230872;

        public static final int basic_loading_animation = 2131230873;

        public static final int basic_password_visibility_checkbox = 2131230874;

        public static final int basic_password_visibility_checked = 2131230875;

        public static final int basic_password_visibility_unchecked = 2131230876;

        public static final int basic_radio_btn_no = 2131230877;

        public static final int basic_radio_btn_no_white = 2131230878;

        public static final int basic_radio_btn_yes = 2131230879;

        public static final int basic_radio_btn_yes_white = 2131230880;

        public static final int basic_radio_button_selector_brand = 2131230881;

        public static final int basic_radio_button_selector_white = 2131230882;

        public static final int basic_right_arrow_black = 2131230883;

        public static final int basic_right_arrow_dark_gray = 2131230884;

        public static final int basic_right_arrow_white = 2131230885;

        public static final int basic_white_background = 2131230886;

        public static final int basic_white_bottom_round_background = 2131230887;

        public static final int basic_white_round_background = 2131230888;

        public static final int basic_white_top_round_background = 2131230889;

        private drawable() {
        }
    }

    public static final class id {
        public static final int img_ap = 2131297150;

        public static final int menu_arrow = 2131297433;

        public static final int menu_desc = 2131297434;

        public static final int menu_icon = 2131297435;

        public static final int menu_name = 2131297438;

        public static final int navigation_left = 2131297521;

        public static final int navigation_right = 2131297522;

        public static final int navigation_title = 2131297523;

        public static final int progress = 2131297646;

        public static final int text = 2131298106;

        private id() {
        }
    }

    public static final class layout {
        public static final int basic_dialogs_bottom_loading = 2131493084;

        public static final int basic_dialogs_loading = 2131493085;

        public static final int basic_menu_icon_text_arrow = 2131493086;

        public static final int basic_navigation_page_top = 2131493087;

        private layout() {
        }
    }

    public static final class style {
        public static final int basicDialogsLoading = 2131886846;

        private style() {
        }
    }
}
