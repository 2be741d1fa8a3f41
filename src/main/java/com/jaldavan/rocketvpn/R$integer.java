/*
 * Integer resource IDs for calls such as Resources.getInteger; each field names the resource, not
 * the integer value it holds.
 */
package com.jaldavan.rocketvpn;

public final class R$integer {
    public static final int abc_config_activityDefaultDur = 2131230721;
    public static final int abc_config_activityShortDur = 2131230720;
    public static final int abc_max_action_buttons = 2131230724;
    public static final int cancel_button_image_alpha = 2131230723;
    public static final int status_bar_notification_info_maxnum = 2131230722;
}
