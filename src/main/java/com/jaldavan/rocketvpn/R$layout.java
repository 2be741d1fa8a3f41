/*
 * Maps each layout name to an ID that setContentView or a LayoutInflater takes to build a view
 * tree, as compile-time int constants with no logic. Field order and value order agree: values
 * rise by one from 2130903040 for ab_title to 2130903097 for vpn_dialog, so all 58 IDs are unique.
 * As constants they are copied into callers, so a changed value needs those callers rebuilt.
 */
package com.jaldavan.rocketvpn;

public final class R$layout {
    public static final int ab_title = 2130903040;
    public static final int abc_action_bar_title_item = 2130903041;
    public static final int abc_action_bar_up_container = 2130903042;
    public static final int abc_action_bar_view_list_nav_layout = 2130903043;
    public static final int abc_action_menu_item_layout = 2130903044;
    public static final int abc_action_menu_layout = 2130903045;
    public static final int abc_action_mode_bar = 2130903046;
    public static final int abc_action_mode_close_item_material = 2130903047;
    public static final int abc_activity_chooser_view = 2130903048;
    public static final int abc_activity_chooser_view_list_item = 2130903049;
    public static final int abc_alert_dialog_material = 2130903050;
    public static final int abc_dialog_title_material = 2130903051;
    public static final int abc_expanded_menu_layout = 2130903052;
    public static final int abc_list_menu_item_checkbox = 2130903053;
    public static final int abc_list_menu_item_icon = 2130903054;
    public static final int abc_list_menu_item_layout = 2130903055;
    public static final int abc_list_menu_item_radio = 2130903056;
    public static final int abc_popup_menu_item_layout = 2130903057;
    public static final int abc_screen_content_include = 2130903058;
    public static final int abc_screen_simple = 2130903059;
    public static final int abc_screen_simple_overlay_action_mode = 2130903060;
    public static final int abc_screen_toolbar = 2130903061;
    public static final int abc_search_dropdown_item_icons_2line = 2130903062;
    public static final int abc_search_view = 2130903063;
    public static final int abc_select_dialog_material = 2130903064;
    public static final int abc_simple_dropdown_hint = 2130903065;
    /**
     * App layouts begin after the abc_ entries, with about at 2130903066, and continue the same
     * one-step count.
     */
    public static final int about = 2130903066;
    public static final int account = 2130903067;
    public static final int faq = 2130903068;
    public static final int list_footer = 2130903069;
    public static final int location_item = 2130903070;
    public static final int login = 2130903071;
    public static final int main_activity = 2130903072;
    public static final int menu_item = 2130903073;
    public static final int notification_media_action = 2130903074;
    public static final int notification_media_cancel_action = 2130903075;
    public static final int notification_template_big_media = 2130903076;
    public static final int notification_template_big_media_narrow = 2130903077;
    public static final int notification_template_lines = 2130903078;
    public static final int notification_template_media = 2130903079;
    public static final int notification_template_part_chronometer = 2130903080;
    public static final int notification_template_part_time = 2130903081;
    public static final int notify = 2130903082;
    public static final int payment_item = 2130903083;
    public static final int register = 2130903084;
    public static final int reset = 2130903085;
    public static final int select_dialog_item_material = 2130903086;
    public static final int select_dialog_multichoice_material = 2130903087;
    public static final int select_dialog_singlechoice_material = 2130903088;
    public static final int splash = 2130903089;
    public static final int support_simple_spinner_dropdown_item = 2130903090;
    /**
     * The six ticket layouts, including the two dialog layouts, take consecutive IDs from
     * 2130903091 to 2130903096; each is a separate resource despite the shared prefix.
     */
    public static final int ticket = 2130903091;
    public static final int ticket_detail = 2130903092;
    public static final int ticket_detail_item = 2130903093;
    public static final int ticket_item = 2130903094;
    public static final int ticket_open_dialog = 2130903095;
    public static final int ticket_reply_dialog = 2130903096;
    public static final int vpn_dialog = 2130903097;
}
