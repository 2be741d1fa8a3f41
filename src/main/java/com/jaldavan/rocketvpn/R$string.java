/*
 * Maps each named user-facing string of the app to an Android resource ID, so code can pass a
 * field such as app_name to resource lookups instead of a raw number. Each value follows the
 * standard 0xPPTTEEEE layout: package byte 0x7f, type byte 0x0a shared by every field here, and a
 * four-digit entry index. Fields are listed by name, not by index, so neighbouring lines rarely
 * hold neighbouring IDs.
 */
package com.jaldavan.rocketvpn;

/**
 * Holds only constants; the class is final and declares no methods or instance state, so nothing
 * here needs to be created or called in any order.
 */
public final class R$string {
    /**
     * The abc_ entries carry the same 0x7f0a prefix as the app's own strings. For example,
     * 0x7f0a0001 splits into package 0x7f, type 0x0a and entry 0x0001, which is entry 1.
     */
    public static final int abc_action_bar_home_description=0x7f0a0001;
    public static final int abc_action_bar_home_description_format=0x7f0a0005;
    public static final int abc_action_bar_home_subtitle_description_format=0x7f0a0006;
    public static final int abc_action_bar_up_description=0x7f0a0002;
    public static final int abc_action_menu_overflow_description=0x7f0a0003;
    /**
     * Holds the lowest entry index in the list, 0x0000, even though it sits sixth in name order.
     */
    public static final int abc_action_mode_done=0x7f0a0000;
    public static final int abc_activity_chooser_view_see_all=0x7f0a000e;
    public static final int abc_activitychooserview_choose_application=0x7f0a000d;
    public static final int abc_search_hint=0x7f0a0008;
    public static final int abc_searchview_description_clear=0x7f0a000a;
    public static final int abc_searchview_description_query=0x7f0a0009;
    public static final int abc_searchview_description_search=0x7f0a0007;
    public static final int abc_searchview_description_submit=0x7f0a000b;
    public static final int abc_searchview_description_voice=0x7f0a000c;
    public static final int abc_shareactionprovider_share_with=0x7f0a0010;
    public static final int abc_shareactionprovider_share_with_application=0x7f0a000f;
    public static final int abc_toolbar_collapse_description=0x7f0a0004;
    /**
     * These are static final int compile-time constants, so Java inlines their values into any
     * class that reads them. Changing a number here without recompiling those classes leaves them
     * using the old ID.
     */
    public static final int about=0x7f0a0044;
    public static final int account=0x7f0a002d;
    public static final int answer_invalid=0x7f0a004d;
    public static final int app_name=0x7f0a0012;
    public static final int can_not_launch_market=0x7f0a0048;
    public static final int cancel=0x7f0a001e;
    public static final int check_purchase_error=0x7f0a004a;
    public static final int disconnect_first=0x7f0a0065;
    public static final int email_invalid=0x7f0a004b;
    public static final int error_content_empty=0x7f0a003e;
    public static final int error_vpn_support=0x7f0a0022;
    public static final int faq=0x7f0a0042;
    public static final int free_trial_msg=0x7f0a0018;
    public static final int free_trial_title=0x7f0a0017;
    public static final int hint_answer=0x7f0a004f;
    public static final int hint_email=0x7f0a0051;
    public static final int hint_new_password=0x7f0a004e;
    public static final int hint_password=0x7f0a0052;
    public static final int loading=0x7f0a001b;
    public static final int location=0x7f0a005b;
    public static final int login=0x7f0a0056;
    public static final int login_require_msg=0x7f0a0070;
    public static final int logout=0x7f0a0020;
    public static final int menu_about=0x7f0a002c;
    public static final int menu_account=0x7f0a0028;
    public static final int menu_faq=0x7f0a002a;
    public static final int menu_privacy_policy=0x7f0a002b;
    public static final int menu_support=0x7f0a0029;
    public static final int network_error_retry=0x7f0a0033;
    public static final int network_mobile=0x7f0a006d;
    public static final int network_no=0x7f0a006c;
    public static final int network_switch=0x7f0a006f;
    public static final int new_password=0x7f0a0054;
    public static final int new_release=0x7f0a0046;
    public static final int next_payment_date=0x7f0a0059;
    public static final int notify_connected=0x7f0a0066;
    public static final int notify_disconnected=0x7f0a0067;
    public static final int or_text=0x7f0a0057;
    /**
     * The field name is used exactly as written; renaming it breaks every reference to
     * R$string.passowrd_invalid.
     */
    public static final int passowrd_invalid=0x7f0a004c;
    public static final int payment_desc=0x7f0a0036;
    public static final int payment_empty=0x7f0a0035;
    public static final int premium_connect=0x7f0a0074;
    public static final int premium_msg=0x7f0a0073;
    public static final int premium_title=0x7f0a0072;
    public static final int privacy=0x7f0a0043;
    public static final int quit=0x7f0a0014;
    public static final int recent_payment=0x7f0a005a;
    public static final int register=0x7f0a0013;
    /**
     * The five caution entries take consecutive indices 0x5e through 0x62, one greater each step,
     * and register_continue follows at 0x63.
     */
    public static final int register_caution1=0x7f0a005e;
    public static final int register_caution2=0x7f0a005f;
    public static final int register_caution3=0x7f0a0060;
    public static final int register_caution4=0x7f0a0061;
    public static final int register_caution5=0x7f0a0062;
    public static final int register_continue=0x7f0a0063;
    public static final int register_thank=0x7f0a005d;
    public static final int reset=0x7f0a0053;
    public static final int reset_text=0x7f0a0055;
    public static final int retry=0x7f0a001f;
    public static final int retry_title=0x7f0a001d;
    public static final int security_question=0x7f0a0050;
    public static final int select_location_first=0x7f0a0021;
    public static final int service_avaliable_date=0x7f0a0058;
    public static final int speed=0x7f0a0071;
    public static final int speed_continue=0x7f0a006e;
    public static final int speed_test_error=0x7f0a0049;
    public static final int speed_test_title=0x7f0a006b;
    /**
     * Index 0x0011 sits directly after the abc_ indices, which run from 0x0000 to 0x0010, and
     * directly before app_name at 0x0012.
     */
    public static final int status_bar_notification_info_overflow=0x7f0a0011;
    public static final int status_block=0x7f0a0032;
    public static final int status_new=0x7f0a002e;
    public static final int status_subscribe=0x7f0a0030;
    public static final int status_subscribe_cancel=0x7f0a0031;
    /**
     * The status_ labels take consecutive indices in this order: new at 0x2e, subscribe_trial at
     * 0x2f, subscribe at 0x30, subscribe_cancel at 0x31 and block at 0x32. Their name order here
     * differs from their index order.
     */
    public static final int status_subscribe_trial=0x7f0a002f;
    public static final int subscribe=0x7f0a0019;
    public static final int subscribe_not_perform=0x7f0a001a;
    public static final int subscribe_required_msg=0x7f0a0016;
    public static final int subscribe_required_title=0x7f0a0015;
    public static final int support=0x7f0a0064;
    /**
     * The ticket entries span 0x37 through 0x41, starting with tickets at 0x37 and ending with
     * ticket_open at 0x41. Each ID must match a string entry in the packaged resource table; an
     * edited number resolves to a different string or fails the lookup.
     */
    public static final int ticket_detail=0x7f0a0038;
    public static final int ticket_empty=0x7f0a0039;
    public static final int ticket_from_rocket_vpn=0x7f0a003b;
    public static final int ticket_from_you=0x7f0a003a;
    public static final int ticket_new=0x7f0a0040;
    public static final int ticket_open=0x7f0a0041;
    public static final int ticket_reply=0x7f0a003c;
    public static final int ticket_send=0x7f0a003d;
    public static final int ticket_send_error=0x7f0a003f;
    public static final int tickets=0x7f0a0037;
    public static final int touch_retry=0x7f0a0034;
    public static final int try_another=0x7f0a005c;
    public static final int upgrade=0x7f0a0047;
    public static final int view_in_play=0x7f0a0045;
    public static final int vpn_connect_msg=0x7f0a006a;
    public static final int vpn_connected=0x7f0a0025;
    public static final int vpn_connecting=0x7f0a0024;
    public static final int vpn_disconnect_msg=0x7f0a0069;
    public static final int vpn_disconnecting=0x7f0a0026;
    public static final int vpn_error=0x7f0a0027;
    /**
     * The VPN state labels take consecutive indices: idle 0x23, connecting 0x24, connected 0x25,
     * disconnecting 0x26 and error 0x27. The matching message entries, reconnect 0x68, disconnect
     * 0x69 and connect 0x6a, sit in a separate block.
     */
    public static final int vpn_idle=0x7f0a0023;
    public static final int vpn_reconnect_msg=0x7f0a0068;
    /**
     * Holds entry 0x001c, between loading at 0x001b and retry_title at 0x001d. The highest index
     * in the class is premium_connect at 0x0074.
     */
    public static final int wait_msg=0x7f0a001c;
}
