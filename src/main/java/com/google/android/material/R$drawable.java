/*
 * Gives Android drawable resources fixed integer identifiers, one public constant per drawable
 * name, so other code can refer to a drawable by a checked Java name instead of a string. Callers
 * read a field and pass its int to whatever resource lookup they use; the class itself does no
 * lookup. No method runs and nothing is computed at runtime, so there is no shared mutable state
 * and no call order to respect.
 */
package com.google.android.material;

/**
 * The class is final and declares no constructor, so the compiler adds a public no-argument one.
 * An instance would hold no state, because every member is static. All access goes through the
 * class name, as in R$drawable.abc_btn_check_material.
 */
public final class R$drawable {
    /**
     * Each field is static final with a constant int initializer, so javac inlines the literal
     * into every class that reads it. If a value here changes, classes already compiled against
     * the old value keep using it until they are recompiled. Checked field by field, the values
     * rise strictly down the class, so no two names share an ID.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230796;

    public static final int abc_action_bar_item_background_material = 2131230797;

    public static final int abc_btn_borderless_material = 2131230798;

    public static final int abc_btn_check_material = 2131230799;

    public static final int abc_btn_check_material_anim = 2131230800;

    /**
     * Paired names such as _000 and _015 are separate constants with adjacent values, 2131230801
     * and 2131230802. Code needing both states must read both fields; neither is derived from the
     * other.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230801;

    public static final int abc_btn_check_to_on_mtrl_015 = 2131230802;

    public static final int abc_btn_colored_material = 2131230803;

    public static final int abc_btn_default_mtrl_shape = 2131230804;

    public static final int abc_btn_radio_material = 2131230805;

    public static final int abc_btn_radio_material_anim = 2131230806;

    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230807;

    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230808;

    /**
     * The suffixes _00001 and _00012 are only parts of the names. The two values, 2131230809 and
     * 2131230810, differ by one and do not follow the numbers in the suffixes.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230809;

    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230810;

    public static final int abc_cab_background_internal_bg = 2131230811;

    public static final int abc_cab_background_top_material = 2131230812;

    public static final int abc_cab_background_top_mtrl_alpha = 2131230813;

    public static final int abc_control_background_material = 2131230814;

    public static final int abc_dialog_material_background = 2131230815;

    public static final int abc_edit_text_material = 2131230816;

    public static final int abc_ic_ab_back_material = 2131230817;

    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230818;

    public static final int abc_ic_clear_material = 2131230819;

    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230820;

    public static final int abc_ic_go_search_api_material = 2131230821;

    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230822;

    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230823;

    public static final int abc_ic_menu_overflow_material = 2131230824;

    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230825;

    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230826;

    public static final int abc_ic_menu_share_mtrl_alpha = 2131230827;

    public static final int abc_ic_search_api_material = 2131230828;

    public static final int abc_ic_voice_search_api_material = 2131230829;

    public static final int abc_item_background_holo_dark = 2131230830;

    public static final int abc_item_background_holo_light = 2131230831;

    public static final int abc_list_divider_material = 2131230832;

    public static final int abc_list_divider_mtrl_alpha = 2131230833;

    public static final int abc_list_focused_holo = 2131230834;

    public static final int abc_list_longpressed_holo = 2131230835;

    public static final int abc_list_pressed_holo_dark = 2131230836;

    public static final int abc_list_pressed_holo_light = 2131230837;

    public static final int abc_list_selector_background_transition_holo_dark = 2131230838;

    public static final int abc_list_selector_background_transition_holo_light = 2131230839;

    public static final int abc_list_selector_disabled_holo_dark = 2131230840;

    public static final int abc_list_selector_disabled_holo_light = 2131230841;

    public static final int abc_list_selector_holo_dark = 2131230842;

    public static final int abc_list_selector_holo_light = 2131230843;

    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230844;

    public static final int abc_popup_background_mtrl_mult = 2131230845;

    public static final int abc_ratingbar_indicator_material = 2131230846;

    public static final int abc_ratingbar_material = 2131230847;

    public static final int abc_ratingbar_small_material = 2131230848;

    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230849;

    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230850;

    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230851;

    public static final int abc_scrubber_primary_mtrl_alpha = 2131230852;

    public static final int abc_scrubber_track_mtrl_alpha = 2131230853;

    public static final int abc_seekbar_thumb_material = 2131230854;

    public static final int abc_seekbar_tick_mark_material = 2131230855;

    public static final int abc_seekbar_track_material = 2131230856;

    public static final int abc_spinner_mtrl_am_alpha = 2131230857;

    /**
     * The next field jumps from 2131230858 to 2131230861. The two values in between belong to no
     * name in this class, so code looping over a numeric range here would hit IDs this class does
     * not define.
     */
    public static final int abc_spinner_textfield_background_material = 2131230858;

    public static final int abc_switch_thumb_material = 2131230861;

    public static final int abc_switch_track_mtrl_alpha = 2131230862;

    public static final int abc_tab_indicator_material = 2131230863;

    public static final int abc_tab_indicator_mtrl_alpha = 2131230864;

    public static final int abc_text_cursor_material = 2131230865;

    /**
     * Another gap: 2131230865 for abc_text_cursor_material is followed by 2131230869. Nothing in
     * this class fills 2131230866 through 2131230868.
     */
    public static final int abc_textfield_activated_mtrl_alpha = 2131230869;

    public static final int abc_textfield_default_mtrl_alpha = 2131230870;

    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230871;

    public static final int abc_textfield_search_default_mtrl_alpha = 2131230872;

    public static final int abc_textfield_search_material = 2131230873;

    public static final int abc_vector_test = 2131230874;

    /**
     * avd_hide_password (2131230892) and avd_show_password (2131230894) are two apart, so their
     * values cannot be assumed to sit next to each other.
     */
    public static final int avd_hide_password = 2131230892;

    public static final int avd_show_password = 2131230894;

    /**
     * The btn_ group starts at 2131231089, well after the last abc_ value, 2131230874. IDs are
     * spaced by what the compiled resource set holds, not by their order in this class.
     */
    public static final int btn_checkbox_checked_mtrl = 2131231089;

    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131231090;

    public static final int btn_checkbox_unchecked_mtrl = 2131231091;

    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131231092;

    /**
     * Radio values resume at 2131231097 after the checkbox group ends at 2131231092, leaving four
     * unnamed values between the two groups.
     */
    public static final int btn_radio_off_mtrl = 2131231097;

    public static final int btn_radio_off_to_on_mtrl_animation = 2131231098;

    public static final int btn_radio_on_mtrl = 2131231099;

    public static final int btn_radio_on_to_off_mtrl_animation = 2131231100;

    public static final int design_bottom_navigation_item_background = 2131231184;

    public static final int design_fab_background = 2131231185;

    public static final int design_ic_visibility = 2131231186;

    public static final int design_ic_visibility_off = 2131231187;

    public static final int design_password_eye = 2131231188;

    public static final int design_snackbar_background = 2131231189;

    /**
     * ic_clock_black_24dp and ic_keyboard_black_24dp are more than a hundred apart (2131231399 and
     * 2131231508). Only a single value is named at each of these points.
     */
    public static final int ic_clock_black_24dp = 2131231399;

    public static final int ic_keyboard_black_24dp = 2131231508;

    public static final int ic_mtrl_checked_circle = 2131231567;

    public static final int ic_mtrl_chip_checked_black = 2131231568;

    public static final int ic_mtrl_chip_checked_circle = 2131231569;

    public static final int ic_mtrl_chip_close_circle = 2131231570;

    /**
     * The material_ names run contiguously from 2131231906 to 2131231915. The set of names is not
     * contiguous in general, so code should read each field by name rather than count up from
     * here.
     */
    public static final int material_cursor_drawable = 2131231906;

    public static final int material_ic_calendar_black_24dp = 2131231907;

    public static final int material_ic_clear_black_24dp = 2131231908;

    public static final int material_ic_edit_black_24dp = 2131231909;

    public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231910;

    public static final int material_ic_keyboard_arrow_next_black_24dp = 2131231911;

    public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131231912;

    public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231913;

    public static final int material_ic_menu_arrow_down_black_24dp = 2131231914;

    public static final int material_ic_menu_arrow_up_black_24dp = 2131231915;

    public static final int mtrl_dialog_background = 2131231938;

    public static final int mtrl_dropdown_arrow = 2131231939;

    public static final int mtrl_ic_arrow_drop_down = 2131231940;

    public static final int mtrl_ic_arrow_drop_up = 2131231941;

    public static final int mtrl_ic_cancel = 2131231942;

    public static final int mtrl_ic_error = 2131231943;

    public static final int mtrl_popupmenu_background = 2131231944;

    public static final int mtrl_popupmenu_background_dark = 2131231945;

    public static final int mtrl_tabs_default_indicator = 2131231946;

    public static final int navigation_empty_icon = 2131231947;

    public static final int notification_action_background = 2131231948;

    public static final int notification_bg = 2131231949;

    public static final int notification_bg_low = 2131231950;

    public static final int notification_bg_low_normal = 2131231951;

    public static final int notification_bg_low_pressed = 2131231952;

    public static final int notification_bg_normal = 2131231953;

    public static final int notification_bg_normal_pressed = 2131231954;

    /**
     * notification_bg_normal_pressed is 2131231954 and this field is 2131231956. The value
     * 2131231955 has no name in this class.
     */
    public static final int notification_icon_background = 2131231956;

    public static final int notification_template_icon_bg = 2131231957;

    public static final int notification_template_icon_low_bg = 2131231958;

    public static final int notification_tile_bg = 2131231959;

    public static final int notify_panel_notification_icon_bg = 2131231960;

    /**
     * test_custom_background is an ordinary constant like the rest. Any code that reads it gets
     * 2131232080, the same as for every other field here.
     */
    public static final int test_custom_background = 2131232080;

    public static final int tooltip_frame_dark = 2131232086;

    /**
     * The last field, 2131232087, is the largest value in the class. Adding a drawable means
     * adding a field at its sorted position, with a value that keeps the rising order and
     * duplicates no other.
     */
    public static final int tooltip_frame_light = 2131232087;
}
