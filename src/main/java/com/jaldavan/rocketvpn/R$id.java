/*
 * Gives each view or attribute-value name an integer ID that calls such as findViewById take, as
 * public static final int constants with no behavior. Fields are listed in name order, but their
 * values follow a different order, so a number can't be read off from a field's position. The 158
 * values are all distinct and fill the range from 2131296256 (home) to 2131296413 (logout) with no
 * gaps. Because they are compile-time constants, their values are copied into calling classes, so
 * a changed number only takes effect in callers that are rebuilt.
 */
package com.jaldavan.rocketvpn;

public final class R$id {
    /**
     * ab_title here and R$layout.ab_title share a name but hold different numbers, 2131296291
     * against 2130903040, so the class a caller names decides which resource it reaches.
     */
    public static final int ab_title = 2131296291;
    public static final int action0 = 2131296379;
    public static final int action_bar = 2131296321;
    public static final int action_bar_activity_content = 2131296259;
    public static final int action_bar_container = 2131296320;
    public static final int action_bar_root = 2131296316;
    public static final int action_bar_spinner = 2131296258;
    public static final int action_bar_subtitle = 2131296293;
    public static final int action_bar_title = 2131296292;
    public static final int action_context_bar = 2131296322;
    public static final int action_divider = 2131296383;
    public static final int action_menu_divider = 2131296261;
    public static final int action_menu_presenter = 2131296262;
    public static final int action_mode_bar = 2131296318;
    public static final int action_mode_bar_stub = 2131296317;
    public static final int action_mode_close_button = 2131296294;
    public static final int activity_chooser_view_content = 2131296295;
    public static final int alertTitle = 2131296305;
    /**
     * always, ifRoom, never and withText, and further down multiply, screen and the src_ names,
     * sit in this class as well, each with its own unique value like the view IDs.
     */
    public static final int always = 2131296281;
    public static final int beginning = 2131296288;
    /**
     * The btn-prefixed buttons are not numbered together: btnConnect is 2131296372 while
     * btnContinue, the next field, is 2131296399, because values don't follow field order.
     */
    public static final int btnConnect = 2131296372;
    public static final int btnContinue = 2131296399;
    public static final int btnLogin = 2131296359;
    public static final int btnNewTicket = 2131296406;
    public static final int btnPlay = 2131296338;
    public static final int btnRegister = 2131296361;
    public static final int btnReply = 2131296407;
    public static final int btnReset = 2131296404;
    public static final int btnSend = 2131296412;
    public static final int btnSpeedCancel = 2131296374;
    public static final int btnSpeedTest = 2131296366;
    public static final int btnSubscribe = 2131296370;
    public static final int buttonPanel = 2131296311;
    public static final int cancel_action = 2131296380;
    public static final int checkbox = 2131296313;
    public static final int chronometer = 2131296386;
    public static final int collapseActionView = 2131296282;
    public static final int contentPanel = 2131296306;
    public static final int contentWrap = 2131296364;
    public static final int content_frame = 2131296363;
    public static final int custom = 2131296310;
    public static final int customPanel = 2131296309;
    public static final int decor_content_parent = 2131296319;
    public static final int default_activity_button = 2131296298;
    public static final int dialog = 2131296286;
    public static final int dialogWrap = 2131296410;
    public static final int disableHome = 2131296269;
    public static final int drawer_layout = 2131296362;
    public static final int dropdown = 2131296287;
    public static final int editContent = 2131296411;
    public static final int editEmail = 2131296356;
    public static final int editForgetAnswer = 2131296402;
    public static final int editNewPassword = 2131296403;
    public static final int editPassword = 2131296357;
    public static final int edit_query = 2131296323;
    public static final int end = 2131296289;
    public static final int end_padder = 2131296391;
    public static final int expand_activities_button = 2131296296;
    public static final int expanded_menu = 2131296312;
    public static final int footer = 2131296368;
    public static final int header = 2131296365;
    /**
     * home holds the lowest value in this class, 2131296256, and up holds the next one,
     * 2131296257, although the two fields appear far apart in the list.
     */
    public static final int home = 2131296256;
    public static final int homeAsUp = 2131296270;
    /**
     * icon here is 2131296300, while R$drawable.icon is 2130837621; both are plain ints, so
     * handing one to a call that expects the other compiles without complaint.
     */
    public static final int icon = 2131296300;
    public static final int ifRoom = 2131296283;
    public static final int image = 2131296297;
    public static final int imgActionFlag = 2131296371;
    public static final int imgCheck = 2131296355;
    public static final int imgFlag = 2131296350;
    public static final int imgIcon = 2131296376;
    public static final int imgIndicator = 2131296378;
    public static final int imgPayment = 2131296394;
    public static final int info = 2131296390;
    public static final int infoWrap = 2131296398;
    public static final int itemWrap = 2131296349;
    public static final int left_drawer = 2131296375;
    public static final int line1 = 2131296384;
    public static final int line3 = 2131296388;
    public static final int listLocation = 2131296367;
    public static final int listMode = 2131296266;
    public static final int listTicket = 2131296405;
    public static final int list_item = 2131296299;
    public static final int loading = 2131296344;
    public static final int loadingWrap = 2131296343;
    /**
     * logout holds the highest value in this class, 2131296413, the top of the gap-free range.
     */
    public static final int logout = 2131296413;
    public static final int media_actions = 2131296382;
    public static final int middle = 2131296290;
    public static final int multiply = 2131296276;
    public static final int never = 2131296284;
    public static final int none = 2131296271;
    public static final int normal = 2131296267;
    public static final int parentPanel = 2131296302;
    public static final int progressSpeed = 2131296353;
    public static final int progress_circular = 2131296263;
    public static final int progress_horizontal = 2131296264;
    public static final int radio = 2131296315;
    public static final int rating = 2131296354;
    public static final int recentPaymentWrapper = 2131296346;
    public static final int registerWrap = 2131296400;
    public static final int screen = 2131296277;
    public static final int scrollView = 2131296307;
    public static final int search_badge = 2131296325;
    public static final int search_bar = 2131296324;
    public static final int search_button = 2131296326;
    public static final int search_close_btn = 2131296331;
    public static final int search_edit_frame = 2131296327;
    public static final int search_go_btn = 2131296333;
    public static final int search_mag_icon = 2131296328;
    public static final int search_plate = 2131296329;
    public static final int search_src_text = 2131296330;
    public static final int search_voice_btn = 2131296334;
    public static final int select_dialog_listview = 2131296335;
    public static final int shortcut = 2131296314;
    public static final int showCustom = 2131296272;
    public static final int showHome = 2131296273;
    public static final int showTitle = 2131296274;
    public static final int speedActionWrapper = 2131296373;
    public static final int spinnerForgetQuestion = 2131296401;
    public static final int split_action_bar = 2131296260;
    public static final int src_atop = 2131296278;
    public static final int src_in = 2131296279;
    public static final int src_over = 2131296280;
    public static final int status_bar_latest_event_content = 2131296381;
    public static final int submit_area = 2131296332;
    public static final int subscribe_tip = 2131296369;
    public static final int tabMode = 2131296268;
    public static final int text = 2131296389;
    public static final int text2 = 2131296387;
    public static final int textAmount = 2131296397;
    public static final int textContent = 2131296409;
    public static final int textDate = 2131296396;
    public static final int textDesc = 2131296395;
    public static final int textEmail = 2131296339;
    public static final int textError = 2131296358;
    public static final int textFrom = 2131296408;
    public static final int textMenu = 2131296377;
    public static final int textMsg = 2131296345;
    public static final int textName = 2131296351;
    public static final int textPaymentDate = 2131296341;
    public static final int textReset = 2131296360;
    public static final int textRetry = 2131296347;
    public static final int textSpacerNoButtons = 2131296308;
    public static final int textSpeed = 2131296352;
    public static final int textStatus = 2131296342;
    public static final int textUpdate = 2131296337;
    public static final int textVersion = 2131296336;
    public static final int time = 2131296385;
    public static final int title = 2131296301;
    public static final int title_template = 2131296304;
    public static final int topPanel = 2131296303;
    /**
     * txtMsg (2131296393) and textMsg (2131296345) are separate IDs, so the two spellings reach
     * different views.
     */
    public static final int txtMsg = 2131296393;
    public static final int txtNextPayment = 2131296340;
    public static final int txtTitle = 2131296392;
    public static final int up = 2131296257;
    public static final int useLogo = 2131296275;
    public static final int webview = 2131296348;
    public static final int withText = 2131296285;
    public static final int wrap_content = 2131296265;
}
