/*
 * Holds a fixed table of named integer identifiers, one public static final int per drawable name,
 * so other code can refer to each by name instead of by raw number. Each value is a compile-time
 * constant, so the compiler copies it into every class that reads it; a changed value takes effect
 * there only after those classes are recompiled. The values are strictly ascending with no
 * duplicates, in consecutive runs separated by gaps.
 */
package unnamed;

/**
 * Declared abstract so it cannot be created with new; it has no instance state or methods, and
 * every member is read statically, as in DrawableIds.abc_btn_check_material.
 */
public abstract class DrawableIds {
    /**
     * The first run is consecutive from here, each entry one more than the one before it:
     * 0x7f08002d, then 0x7f08002e, up to 0x7f08007a at abc_textfield_search_material, which makes
     * 78 entries.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f08002d;
    public static final int abc_action_bar_item_background_material = 0x7f08002e;
    public static final int abc_btn_borderless_material = 0x7f08002f;
    public static final int abc_btn_check_material = 0x7f080030;
    public static final int abc_btn_check_material_anim = 0x7f080031;
    /**
     * The numeric suffixes belong only to the names; the assigned values still follow line order,
     * 0x7f080032 here and then 0x7f080033.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f080032;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f080033;
    public static final int abc_btn_colored_material = 0x7f080034;
    public static final int abc_btn_default_mtrl_shape = 0x7f080035;
    public static final int abc_btn_radio_material = 0x7f080036;
    public static final int abc_btn_radio_material_anim = 0x7f080037;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f080038;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f080039;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f08003a;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f08003b;
    public static final int abc_cab_background_internal_bg = 0x7f08003c;
    public static final int abc_cab_background_top_material = 0x7f08003d;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f08003e;
    public static final int abc_control_background_material = 0x7f08003f;
    public static final int abc_dialog_material_background = 0x7f080040;
    public static final int abc_edit_text_material = 0x7f080041;
    public static final int abc_ic_ab_back_material = 0x7f080042;
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f080043;
    public static final int abc_ic_clear_material = 0x7f080044;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f080045;
    public static final int abc_ic_go_search_api_material = 0x7f080046;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f080047;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f080048;
    public static final int abc_ic_menu_overflow_material = 0x7f080049;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f08004a;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f08004b;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f08004c;
    public static final int abc_ic_search_api_material = 0x7f08004d;
    public static final int abc_ic_voice_search_api_material = 0x7f08004e;
    public static final int abc_item_background_holo_dark = 0x7f08004f;
    public static final int abc_item_background_holo_light = 0x7f080050;
    public static final int abc_list_divider_material = 0x7f080051;
    public static final int abc_list_divider_mtrl_alpha = 0x7f080052;
    public static final int abc_list_focused_holo = 0x7f080053;
    public static final int abc_list_longpressed_holo = 0x7f080054;
    public static final int abc_list_pressed_holo_dark = 0x7f080055;
    public static final int abc_list_pressed_holo_light = 0x7f080056;
    /**
     * Across the whole class the names, compared character by character in ASCII order, and the
     * values rise together; here, for example, _dark sorts before _light and gets the lower value,
     * 0x7f080057 against 0x7f080058.
     */
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f080057;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f080058;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f080059;
    public static final int abc_list_selector_disabled_holo_light = 0x7f08005a;
    public static final int abc_list_selector_holo_dark = 0x7f08005b;
    public static final int abc_list_selector_holo_light = 0x7f08005c;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f08005d;
    public static final int abc_popup_background_mtrl_mult = 0x7f08005e;
    public static final int abc_ratingbar_indicator_material = 0x7f08005f;
    public static final int abc_ratingbar_material = 0x7f080060;
    public static final int abc_ratingbar_small_material = 0x7f080061;
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f080062;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080063;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080064;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f080065;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7f080066;
    public static final int abc_seekbar_thumb_material = 0x7f080067;
    public static final int abc_seekbar_tick_mark_material = 0x7f080068;
    public static final int abc_seekbar_track_material = 0x7f080069;
    public static final int abc_spinner_mtrl_am_alpha = 0x7f08006a;
    public static final int abc_spinner_textfield_background_material = 0x7f08006b;
    public static final int abc_star_black_48dp = 0x7f08006c;
    public static final int abc_star_half_black_48dp = 0x7f08006d;
    public static final int abc_switch_thumb_material = 0x7f08006e;
    public static final int abc_switch_track_mtrl_alpha = 0x7f08006f;
    public static final int abc_tab_indicator_material = 0x7f080070;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f080071;
    public static final int abc_text_cursor_material = 0x7f080072;
    public static final int abc_text_select_handle_left_mtrl = 0x7f080073;
    public static final int abc_text_select_handle_middle_mtrl = 0x7f080074;
    public static final int abc_text_select_handle_right_mtrl = 0x7f080075;
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f080076;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f080077;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f080078;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f080079;
    public static final int abc_textfield_search_material = 0x7f08007a;
    /**
     * The second run starts after a jump from 0x7f08007a to 0x7f08008b, so the 16 values
     * 0x7f08007b to 0x7f08008a are not used in this class. From here it is consecutive again up to
     * 0x7f080092, which makes eight entries.
     */
    public static final int btn_checkbox_checked_mtrl = 0x7f08008b;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f08008c;
    public static final int btn_checkbox_unchecked_mtrl = 0x7f08008d;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f08008e;
    public static final int btn_radio_off_mtrl = 0x7f08008f;
    public static final int btn_radio_off_to_on_mtrl_animation = 0x7f080090;
    public static final int btn_radio_on_mtrl = 0x7f080091;
    public static final int btn_radio_on_to_off_mtrl_animation = 0x7f080092;
    /**
     * Stands alone between two jumps, coming after 0x7f080092. A new constant needs a value
     * different from every other one, because code comparing ids cannot tell two equal values
     * apart, and equal values used as switch case labels would not compile.
     */
    public static final int test_level_drawable = 0x7f0801db;
    /**
     * Resumes after skipping the 12 values 0x7f0801dc to 0x7f0801e7; this entry and the next form
     * the last consecutive pair, ending at 0x7f0801e9.
     */
    public static final int tooltip_frame_dark = 0x7f0801e8;
    public static final int tooltip_frame_light = 0x7f0801e9;
}
