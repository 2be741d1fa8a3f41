/*
 * Holds the integer IDs that Android code passes to calls such as getDrawable or setImageResource
 * to reach image and shape resources, one public static final int per drawable name. The class has
 * no methods and no state, and callers read the fields directly. Each field is a compile-time
 * constant, so Java copies its value into every class that reads it, and a changed number here
 * only reaches callers that are recompiled. Values rise by exactly one in field order, from
 * 2130837504 to 2130837645 across 142 fields, so every ID in this class is unique.
 */
package com.jaldavan.rocketvpn;

public final class R$drawable {
    /**
     * The abc_ entries hold the lowest IDs, starting here at 2130837504, and each later field adds
     * one, so abc_btn_borderless_material is 2130837505.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2130837504;
    public static final int abc_btn_borderless_material = 2130837505;
    public static final int abc_btn_check_material = 2130837506;
    public static final int abc_btn_check_to_on_mtrl_000 = 2130837507;
    public static final int abc_btn_check_to_on_mtrl_015 = 2130837508;
    public static final int abc_btn_default_mtrl_shape = 2130837509;
    public static final int abc_btn_radio_material = 2130837510;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2130837511;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2130837512;
    public static final int abc_btn_rating_star_off_mtrl_alpha = 2130837513;
    public static final int abc_btn_rating_star_on_mtrl_alpha = 2130837514;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2130837515;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2130837516;
    public static final int abc_cab_background_internal_bg = 2130837517;
    public static final int abc_cab_background_top_material = 2130837518;
    public static final int abc_cab_background_top_mtrl_alpha = 2130837519;
    public static final int abc_dialog_material_background_dark = 2130837520;
    public static final int abc_dialog_material_background_light = 2130837521;
    public static final int abc_edit_text_material = 2130837522;
    public static final int abc_ic_ab_back_mtrl_am_alpha = 2130837523;
    public static final int abc_ic_clear_mtrl_alpha = 2130837524;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2130837525;
    public static final int abc_ic_go_search_api_mtrl_alpha = 2130837526;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2130837527;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2130837528;
    public static final int abc_ic_menu_moreoverflow_mtrl_alpha = 2130837529;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2130837530;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2130837531;
    public static final int abc_ic_menu_share_mtrl_alpha = 2130837532;
    public static final int abc_ic_search_api_mtrl_alpha = 2130837533;
    public static final int abc_ic_voice_search_api_mtrl_alpha = 2130837534;
    public static final int abc_item_background_holo_dark = 2130837535;
    public static final int abc_item_background_holo_light = 2130837536;
    public static final int abc_list_divider_mtrl_alpha = 2130837537;
    public static final int abc_list_focused_holo = 2130837538;
    public static final int abc_list_longpressed_holo = 2130837539;
    public static final int abc_list_pressed_holo_dark = 2130837540;
    public static final int abc_list_pressed_holo_light = 2130837541;
    public static final int abc_list_selector_background_transition_holo_dark = 2130837542;
    public static final int abc_list_selector_background_transition_holo_light = 2130837543;
    public static final int abc_list_selector_disabled_holo_dark = 2130837544;
    public static final int abc_list_selector_disabled_holo_light = 2130837545;
    public static final int abc_list_selector_holo_dark = 2130837546;
    public static final int abc_list_selector_holo_light = 2130837547;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2130837548;
    public static final int abc_popup_background_mtrl_mult = 2130837549;
    public static final int abc_ratingbar_full_material = 2130837550;
    public static final int abc_spinner_mtrl_am_alpha = 2130837551;
    public static final int abc_spinner_textfield_background_material = 2130837552;
    public static final int abc_switch_thumb_material = 2130837553;
    public static final int abc_switch_track_mtrl_alpha = 2130837554;
    public static final int abc_tab_indicator_material = 2130837555;
    public static final int abc_tab_indicator_mtrl_alpha = 2130837556;
    public static final int abc_text_cursor_mtrl_alpha = 2130837557;
    public static final int abc_textfield_activated_mtrl_alpha = 2130837558;
    public static final int abc_textfield_default_mtrl_alpha = 2130837559;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2130837560;
    public static final int abc_textfield_search_default_mtrl_alpha = 2130837561;
    public static final int abc_textfield_search_material = 2130837562;
    /**
     * App drawables begin here and continue the same count, so action_bg is 2130837563, one above
     * abc_textfield_search_material.
     */
    public static final int action_bg = 2130837563;
    public static final int btn_cancel_bg = 2130837564;
    public static final int card_bg = 2130837565;
    /**
     * check_checked and check_normal are two separate IDs, 2130837566 and 2130837567, and nothing
     * in this class ties one to the other.
     */
    public static final int check_checked = 2130837566;
    public static final int check_normal = 2130837567;
    public static final int circle = 2130837568;
    public static final int connect_bg = 2130837569;
    public static final int dot = 2130837570;
    public static final int dot_blue = 2130837571;
    public static final int dropdown_bg = 2130837572;
    public static final int dropdown_bg_normal = 2130837573;
    public static final int dropdown_bg_selected = 2130837574;
    public static final int edit_bg = 2130837575;
    public static final int edit_bg_focus = 2130837576;
    public static final int edit_bg_normal = 2130837577;
    public static final int email_close = 2130837578;
    public static final int email_open = 2130837579;
    /**
     * Country flag images get one field per suffix, and flag_default falls between flag_de and
     * flag_fr in name order with its own ID, 2130837585, like the rest.
     */
    public static final int flag_au = 2130837580;
    public static final int flag_br = 2130837581;
    public static final int flag_ca = 2130837582;
    public static final int flag_cn = 2130837583;
    public static final int flag_de = 2130837584;
    public static final int flag_default = 2130837585;
    public static final int flag_fr = 2130837586;
    public static final int flag_hk = 2130837587;
    public static final int flag_in = 2130837588;
    public static final int flag_jp = 2130837589;
    public static final int flag_nl = 2130837590;
    public static final int flag_ro = 2130837591;
    public static final int flag_sgp = 2130837592;
    public static final int flag_uk = 2130837593;
    public static final int flag_us = 2130837594;
    /**
     * Several icons come in threes, such as ic_about, ic_about_normal and ic_about_pressed, which
     * hold 2130837595 to 2130837597; they are distinct resources, and any link between them lives
     * in the resources, not in this class.
     */
    public static final int ic_about = 2130837595;
    public static final int ic_about_normal = 2130837596;
    public static final int ic_about_pressed = 2130837597;
    public static final int ic_account = 2130837598;
    public static final int ic_account_normal = 2130837599;
    public static final int ic_account_pressed = 2130837600;
    /**
     * ic_connect_doing, ic_connect_off and ic_connect_on hold 2130837601 to 2130837603, and the
     * ic_notify_ group below mirrors those three suffixes at 2130837610 to 2130837612.
     */
    public static final int ic_connect_doing = 2130837601;
    public static final int ic_connect_off = 2130837602;
    public static final int ic_connect_on = 2130837603;
    public static final int ic_drawer = 2130837604;
    public static final int ic_email = 2130837605;
    public static final int ic_faq = 2130837606;
    public static final int ic_faq_normal = 2130837607;
    public static final int ic_faq_pressed = 2130837608;
    public static final int ic_home_up = 2130837609;
    public static final int ic_notify_doing = 2130837610;
    public static final int ic_notify_off = 2130837611;
    public static final int ic_notify_on = 2130837612;
    public static final int ic_password = 2130837613;
    public static final int ic_payment = 2130837614;
    public static final int ic_privacy = 2130837615;
    public static final int ic_privacy_normal = 2130837616;
    public static final int ic_privacy_pressed = 2130837617;
    public static final int ic_support = 2130837618;
    public static final int ic_support_normal = 2130837619;
    public static final int ic_support_pressed = 2130837620;
    /**
     * icon shares its name with R$id.icon but holds a different number here (2130837621 against
     * 2131296300), and both are plain ints, so passing the wrong one still compiles.
     */
    public static final int icon = 2130837621;
    public static final int item_checked = 2130837622;
    public static final int item_checked_normal = 2130837623;
    public static final int item_checked_pressed = 2130837624;
    public static final int item_unchecked = 2130837625;
    public static final int item_unchecked_normal = 2130837626;
    public static final int item_unchecked_pressed = 2130837627;
    public static final int main_btn_bg = 2130837628;
    public static final int menu_bg = 2130837629;
    public static final int menu_bg_pressed = 2130837630;
    public static final int menu_more = 2130837631;
    public static final int notification_btn_bg = 2130837632;
    public static final int notify_bg = 2130837633;
    public static final int purchase_bg = 2130837634;
    public static final int rate_star_small_off_holo_dark = 2130837635;
    public static final int rate_star_small_on_holo_dark = 2130837636;
    public static final int room_rating_bar = 2130837637;
    public static final int speed_btn_bg = 2130837638;
    public static final int speed_disabled = 2130837639;
    public static final int speed_normal = 2130837640;
    public static final int speed_pressed = 2130837641;
    public static final int splash_icon = 2130837642;
    public static final int ticket_detail_rocket_bg = 2130837643;
    public static final int ticket_detail_you_bg = 2130837644;
    /**
     * This field breaks name order, coming after ticket_detail_you_bg although it sorts earlier,
     * yet it still takes the next number, 2130837645, so the one-step sequence holds to the end.
     */
    public static final int notification_template_icon_bg = 2130837645;
}
