/*
 * Maps string resource names to the integer identifiers that code passes to Android resource
 * lookups, such as Context.getString. The file holds constants only, with no state or behavior.
 */
package android.support.design;

/**
 * Every field is a static final int initialized with a literal, so the compiler inlines the value
 * into each caller. A changed value only takes effect in code recompiled against this class.
 */
public final class R$string {
    public final static int abc_action_bar_home_description = 0x7f070000;
    /**
     * The values do not follow declaration order, so callers should refer to each field by name
     * and never compute or compare the numbers.
     */
    public final static int abc_action_bar_home_description_format = 0x7f0700c8;
    public final static int abc_action_bar_home_subtitle_description_format = 0x7f0700c9;
    public final static int abc_action_bar_up_description = 0x7f070001;
    public final static int abc_action_menu_overflow_description = 0x7f070002;
    public final static int abc_action_mode_done = 0x7f070003;
    public final static int abc_activity_chooser_view_see_all = 0x7f070004;
    public final static int abc_activitychooserview_choose_application = 0x7f070005;
    public final static int abc_search_hint = 0x7f0700ca;
    public final static int abc_searchview_description_clear = 0x7f070006;
    public final static int abc_searchview_description_query = 0x7f070007;
    public final static int abc_searchview_description_search = 0x7f070008;
    public final static int abc_searchview_description_submit = 0x7f070009;
    public final static int abc_searchview_description_voice = 0x7f07000a;
    public final static int abc_shareactionprovider_share_with = 0x7f07000b;
    public final static int abc_shareactionprovider_share_with_application = 0x7f07000c;
    public final static int abc_toolbar_collapse_description = 0x7f0700cb;
    public final static int appbar_scrolling_view_behavior = 0x7f0700ed;
    public final static int status_bar_notification_info_overflow = 0x7f0702e3;
}
