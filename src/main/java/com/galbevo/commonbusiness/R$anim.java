/*
 * Holds integer identifiers for animation resources, one public constant per resource name, for
 * Android resource lookups. The class has no state and no methods, so callers only read these
 * fields and no call order applies. Names are listed alphabetically, and their values rise in the
 * same order.
 */
package com.galbevo.commonbusiness;

/**
 * The class is final, so it cannot be subclassed, and it declares no constructor, so it gets
 * Java's default one.
 */
public final class R$anim {
    /**
     * Each field is a static final int set from a literal, which makes it a compile-time constant.
     * Java copies such a value into every class that reads it, so a changed value only reaches
     * callers that are recompiled.
     */
    public static final int abc_fade_in = 0x7f010000;
    public static final int abc_fade_out = 0x7f010001;
    public static final int abc_grow_fade_in_from_bottom = 0x7f010002;
    public static final int abc_popup_enter = 0x7f010003;
    public static final int abc_popup_exit = 0x7f010004;
    public static final int abc_shrink_fade_out_from_bottom = 0x7f010005;
    public static final int abc_slide_in_bottom = 0x7f010006;
    public static final int abc_slide_in_top = 0x7f010007;
    public static final int abc_slide_out_bottom = 0x7f010008;
    public static final int abc_slide_out_top = 0x7f010009;
    public static final int abc_tooltip_enter = 0x7f01000a;
    public static final int abc_tooltip_exit = 0x7f01000b;
    /**
     * Values in this class are all distinct, so an identifier maps back to exactly one name here.
     */
    public static final int authsdk_anim_loading = 0x7f01000c;
    public static final int basepopup_fade_in = 0x7f01000d;
    public static final int basepopup_fade_out = 0x7f01000e;
    /**
     * These long names refer to separate resources. Their shared prefixes do not link them in
     * code.
     */
    public static final int btn_checkbox_to_checked_box_inner_merged_animation = 0x7f01000f;
    public static final int btn_checkbox_to_checked_box_outer_merged_animation = 0x7f010010;
    public static final int btn_checkbox_to_checked_icon_null_animation = 0x7f010011;
    public static final int btn_checkbox_to_unchecked_box_inner_merged_animation = 0x7f010012;
    public static final int btn_checkbox_to_unchecked_check_path_merged_animation = 0x7f010013;
    public static final int btn_checkbox_to_unchecked_icon_null_animation = 0x7f010014;
    public static final int btn_radio_to_off_mtrl_dot_group_animation = 0x7f010015;
    public static final int btn_radio_to_off_mtrl_ring_outer_animation = 0x7f010016;
    public static final int btn_radio_to_off_mtrl_ring_outer_path_animation = 0x7f010017;
    public static final int btn_radio_to_on_mtrl_dot_group_animation = 0x7f010018;
    public static final int btn_radio_to_on_mtrl_ring_outer_animation = 0x7f010019;
    public static final int btn_radio_to_on_mtrl_ring_outer_path_animation = 0x7f01001a;
    /**
     * Hex literals are ordinary ints. Comparing them with == or using them as switch case labels
     * works because they are constants.
     */
    public static final int design_bottom_sheet_slide_in = 0x7f01001c;
    public static final int design_bottom_sheet_slide_out = 0x7f01001d;
    public static final int design_snackbar_in = 0x7f01001e;
    public static final int design_snackbar_out = 0x7f01001f;
    public static final int fade_in = 0x7f010020;
    public static final int fade_out = 0x7f010021;
    public static final int fragment_fast_out_extra_slow_in = 0x7f010022;
    public static final int hide_to_bottom = 0x7f010023;
    /**
     * Names differ only by suffix, as with scale_in and scale_out. Picking the wrong one still
     * compiles, since both are plain ints.
     */
    public static final int pickerview_dialog_scale_in = 0x7f010024;
    public static final int pickerview_dialog_scale_out = 0x7f010025;
    public static final int pickerview_slide_in_bottom = 0x7f010026;
    public static final int pickerview_slide_out_bottom = 0x7f010027;
    public static final int picture_anim_album_dismiss = 0x7f010028;
    public static final int picture_anim_album_show = 0x7f010029;
    public static final int picture_anim_anticipate_interpolator = 0x7f01002a;
    public static final int picture_anim_down_out = 0x7f01002b;
    public static final int picture_anim_enter = 0x7f01002c;
    public static final int picture_anim_exit = 0x7f01002d;
    public static final int picture_anim_fade_in = 0x7f01002e;
    public static final int picture_anim_fade_out = 0x7f01002f;
    public static final int picture_anim_modal_in = 0x7f010030;
    public static final int picture_anim_modal_out = 0x7f010031;
    public static final int picture_anim_overshoot_interpolator = 0x7f010032;
    public static final int picture_anim_up_in = 0x7f010033;
    public static final int show_from_bottom = 0x7f010036;
    public static final int top_in = 0x7f010037;
    public static final int top_out = 0x7f010038;
    /**
     * Renaming or removing a field breaks every caller that refers to it by name, at compile time.
     */
    public static final int ucrop_anim_fade_in = 0x7f010039;
    public static final int ucrop_close = 0x7f01003a;
    public static final int ucrop_item_animation_fall_down = 0x7f01003b;
    public static final int ucrop_layout_animation_fall_down = 0x7f01003c;
    /**
     * This entry and the next share a prefix but have different values.
     */
    public static final int ucrop_loader_circle_path = 0x7f01003d;
    public static final int ucrop_loader_circle_scale = 0x7f01003e;
}
