/*
 * Holds a flat table of public static final int constants and no methods. Most are set where they
 * are declared, while twelve are left blank and are assigned exactly once in the static
 * initializer below.
 */
package app.strings;

public final class StringResources {
    public static final int abc_action_bar_home_description = 2131755029;
    /**
     * As a blank final with no initializer, this is not a constant variable. javac therefore does
     * not inline it into other classes, and it cannot serve as a switch case label, unlike the
     * fields set where they are declared.
     */
    public static final int abc_action_bar_up_description;
    public static final int abc_action_menu_overflow_description = 2131755031;
    public static final int abc_action_mode_done = 2131755032;
    public static final int abc_activity_chooser_view_see_all = 2131755033;
    public static final int abc_activitychooserview_choose_application = 2131755034;
    public static final int abc_capital_off = 2131755035;
    public static final int abc_capital_on = 2131755036;
    public static final int abc_menu_alt_shortcut_label;
    public static final int abc_menu_ctrl_shortcut_label;
    public static final int abc_menu_delete_shortcut_label;
    public static final int abc_menu_enter_shortcut_label;
    public static final int abc_menu_function_shortcut_label;
    public static final int abc_menu_meta_shortcut_label;
    public static final int abc_menu_shift_shortcut_label;
    public static final int abc_menu_space_shortcut_label;
    public static final int abc_menu_sym_shortcut_label;
    public static final int abc_prepend_shortcut_label;
    public static final int abc_search_hint = 2131755047;
    public static final int abc_searchview_description_clear = 2131755048;
    public static final int abc_searchview_description_query = 2131755049;
    public static final int abc_searchview_description_search;
    public static final int abc_searchview_description_submit = 2131755051;
    public static final int abc_searchview_description_voice = 2131755052;
    public static final int abc_shareactionprovider_share_with = 2131755053;
    public static final int abc_shareactionprovider_share_with_application = 2131755054;
    public static final int abc_toolbar_collapse_description = 2131755055;
    public static final int search_menu_title = 2131755254;
    public static final int status_bar_notification_info_overflow = 2131755268;

    static {
        // Assigns each blank final above exactly once, as Java requires before class
        // initialization completes, and the order of these assignments does not matter. Each value
        // fills a gap in the declared sequence; for example, 2131755030 lies between 2131755029
        // and 2131755031.
        abc_action_bar_up_description = 2131755030;
        abc_searchview_description_search = 2131755050;
        abc_menu_function_shortcut_label = 2131755041;
        abc_menu_delete_shortcut_label = 2131755039;
        abc_menu_space_shortcut_label = 2131755044;
        abc_menu_enter_shortcut_label = 2131755040;
        abc_prepend_shortcut_label = 2131755046;
        abc_menu_meta_shortcut_label = 2131755042;
        abc_menu_ctrl_shortcut_label = 2131755038;
        abc_menu_alt_shortcut_label = 2131755037;
        abc_menu_shift_shortcut_label = 2131755043;
        abc_menu_sym_shortcut_label = 2131755045;
    }
}
