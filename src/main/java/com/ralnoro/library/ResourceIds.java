/*
 * Holds fixed int constants that PWebView passes to LayoutInflater.inflate and findViewById as
 * Android resource identifiers. Because each value is a compile-time constant, javac copies it
 * into the classes that use it, so changing a value here takes effect only after those classes are
 * recompiled. Each value must equal the id the resource build gives the same-named resource.
 * Otherwise inflate throws a Resources.NotFoundException, or findViewById returns null and the
 * first setOnClickListener call fails.
 */
package com.ralnoro.library;

public final class ResourceIds {
    /**
     * View identifiers, used with findViewById to look up widgets inside an inflated layout.
     */
    public static final class Id {
        public static final int action0 = 2131230747;
        public static final int action_bar = 2131230748;
        public static final int action_bar_activity_content = 2131230749;
        public static final int action_bar_container = 2131230750;
        public static final int action_bar_root = 2131230751;
        public static final int action_bar_spinner = 2131230752;
        public static final int action_bar_subtitle = 2131230753;
        public static final int action_bar_title = 2131230754;
        public static final int action_context_bar = 2131230756;
        public static final int action_divider = 2131230757;
        public static final int action_menu_divider = 2131230759;
        public static final int action_menu_presenter = 2131230760;
        public static final int action_mode_bar = 2131230761;
        public static final int action_mode_bar_stub = 2131230762;
        public static final int action_mode_close_button = 2131230763;
        public static final int activity_chooser_view_content = 2131230767;
        public static final int alertTitle = 2131230769;
        public static final int always = 2131230790;
        public static final int beginning = 2131230795;
        public static final int buttonPanel = 2131230867;
        public static final int cancel_action = 2131230869;
        public static final int checkbox = 2131230876;
        public static final int chronometer = 2131230877;
        public static final int collapseActionView = 2131230881;
        public static final int contentPanel = 2131230891;
        public static final int custom = 2131230900;
        public static final int customPanel = 2131230901;
        public static final int decor_content_parent = 2131230903;
        public static final int default_activity_button = 2131230904;
        public static final int disableHome = 2131230910;
        public static final int edit_query = 2131230917;
        public static final int end = 2131230919;
        public static final int end_padder = 2131230920;
        public static final int expand_activities_button = 2131230958;
        public static final int expanded_menu = 2131230959;
        public static final int home = 2131231023;
        public static final int homeAsUp = 2131231024;
        public static final int icon = 2131231028;
        public static final int ifRoom = 2131231031;
        public static final int image = 2131231033;
        public static final int info = 2131231039;
        public static final int line1 = 2131231157;
        public static final int line3 = 2131231158;
        public static final int listMode = 2131231159;
        public static final int list_item = 2131231160;
        public static final int media_actions = 2131231269;
        public static final int middle = 2131231273;
        public static final int multiply = 2131231279;
        public static final int never = 2131231282;
        public static final int none = 2131231283;
        public static final int normal = 2131231284;
        public static final int parentPanel = 2131231302;
        public static final int progress_circular = 2131231322;
        public static final int progress_horizontal = 2131231323;
        public static final int radio = 2131231326;
        public static final int screen = 2131231429;
        public static final int scrollIndicatorDown = 2131231431;
        public static final int scrollIndicatorUp = 2131231432;
        public static final int scrollView = 2131231433;
        public static final int search_badge = 2131231445;
        public static final int search_bar = 2131231446;
        public static final int search_button = 2131231447;
        public static final int search_close_btn = 2131231448;
        public static final int search_edit_frame = 2131231449;
        public static final int search_go_btn = 2131231450;
        public static final int search_mag_icon = 2131231451;
        public static final int search_plate = 2131231452;
        public static final int search_src_text = 2131231453;
        public static final int search_voice_btn = 2131231454;
        public static final int select_dialog_listview = 2131231455;
        public static final int shortcut = 2131231459;
        public static final int showCustom = 2131231460;
        public static final int showHome = 2131231461;
        public static final int showTitle = 2131231462;
        public static final int spacer = 2131231469;
        public static final int split_action_bar = 2131231470;
        public static final int src_atop = 2131231472;
        public static final int src_in = 2131231473;
        public static final int src_over = 2131231474;
        public static final int status_bar_latest_event_content = 2131231477;
        public static final int submit_area = 2131231479;
        public static final int tabMode = 2131231485;
        public static final int text = 2131231490;
        public static final int text2 = 2131231491;
        public static final int textSpacerNoButtons = 2131231492;
        public static final int time = 2131231498;
        public static final int title = 2131231500;
        public static final int title_template = 2131231505;
        public static final int topPanel = 2131231507;
        public static final int up = 2131231731;
        public static final int useLogo = 2131231732;
        public static final int withText = 2131231766;
        public static final int wrap_content = 2131231767;

        /**
         * PWebView looks these four up in the inflated controller layout and attaches a click
         * listener to each, so each must name an ImageButton in that layout. If the cast or the
         * lookup fails, it fails while the view is being built.
         */
        public static final int controller_back = 2131230894;
        public static final int controller_forward = 2131230895;
        public static final int controller_go = 2131230896;
        public static final int controller_refresh = 2131230897;

    }

    /**
     * Layout identifiers, used with LayoutInflater.inflate. Some names also appear in Id, for
     * example progress_horizontal, and those are separate constants with different values, so the
     * nested class chosen at the call site decides which kind of resource is meant.
     */
    public static final class Layout {
        public static final int abc_action_bar_title_item = 2131361792;
        public static final int abc_action_bar_up_container = 2131361793;
        public static final int abc_action_bar_view_list_nav_layout = 2131361794;
        public static final int abc_action_menu_item_layout = 2131361795;
        public static final int abc_action_menu_layout = 2131361796;
        public static final int abc_action_mode_bar = 2131361797;
        public static final int abc_action_mode_close_item_material = 2131361798;
        public static final int abc_activity_chooser_view = 2131361799;
        public static final int abc_activity_chooser_view_list_item = 2131361800;
        public static final int abc_alert_dialog_button_bar_material = 2131361801;
        public static final int abc_alert_dialog_material = 2131361802;
        public static final int abc_dialog_title_material = 2131361804;
        public static final int abc_expanded_menu_layout = 2131361805;
        public static final int abc_list_menu_item_checkbox = 2131361806;
        public static final int abc_list_menu_item_icon = 2131361807;
        public static final int abc_list_menu_item_layout = 2131361808;
        public static final int abc_list_menu_item_radio = 2131361809;
        public static final int abc_popup_menu_item_layout = 2131361811;
        public static final int abc_screen_content_include = 2131361812;
        public static final int abc_screen_simple = 2131361813;
        public static final int abc_screen_simple_overlay_action_mode = 2131361814;
        public static final int abc_screen_toolbar = 2131361815;
        public static final int abc_search_dropdown_item_icons_2line = 2131361816;
        public static final int abc_search_view = 2131361817;
        public static final int abc_select_dialog_material = 2131361818;
        public static final int notification_media_action = 2131362047;
        public static final int notification_media_cancel_action = 2131362048;
        public static final int notification_template_big_media = 2131362049;
        public static final int notification_template_big_media_narrow = 2131362051;
        public static final int notification_template_media = 2131362056;
        public static final int notification_template_part_chronometer = 2131362058;
        public static final int notification_template_part_time = 2131362059;
        public static final int select_dialog_item_material = 2131362070;
        public static final int select_dialog_multichoice_material = 2131362071;
        public static final int select_dialog_singlechoice_material = 2131362072;
        public static final int support_simple_spinner_dropdown_item = 2131362073;

        /**
         * Inflated once per PWebView as the bottom control row. Its views must include the four
         * controller ids in Id, because initController looks each one up and uses it at once.
         */
        public static final int browser_controller = 2131361829;
        /**
         * Inflated once per PWebView. The result is cast straight to ProgressBar, so the root
         * element of this layout must be a ProgressBar, or the constructor throws a
         * ClassCastException.
         */
        public static final int progress_horizontal = 2131362064;
    }
}
