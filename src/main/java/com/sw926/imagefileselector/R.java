package com.sw926.imagefileselector;

public final class R {

    public static final class attr {
        public static final int font = 2130903340;
        public static final int fontProviderAuthority = 2130903342;
        public static final int fontProviderCerts = 2130903343;
        public static final int fontProviderFetchStrategy = 2130903344;
        public static final int fontProviderFetchTimeout = 2130903345;
        public static final int fontProviderPackage = 2130903346;
        public static final int fontProviderQuery = 2130903347;
        public static final int fontStyle = 2130903348;
        public static final int fontWeight = 2130903350;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130968576;
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131034746;
        public static final int notification_icon_bg_color = 2131034747;
        public static final int ripple_material_light = 2131034758;
        public static final int secondary_text_default_material_light = 2131034772;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131100423;
        public static final int compat_button_inset_vertical_material = 2131100424;
        public static final int compat_button_padding_horizontal_material = 2131100425;
        public static final int compat_button_padding_vertical_material = 2131100426;
        public static final int compat_control_corner_material = 2131100427;
        public static final int notification_action_icon_size = 2131100653;
        public static final int notification_action_text_size = 2131100654;
        public static final int notification_big_circle_margin = 2131100655;
        public static final int notification_content_margin_start = 2131100656;
        public static final int notification_large_icon_height = 2131100657;
        public static final int notification_large_icon_width = 2131100658;
        public static final int notification_main_column_padding_top = 2131100659;
        public static final int notification_media_narrow_margin = 2131100660;
        public static final int notification_right_icon_size = 2131100661;
        public static final int notification_right_side_padding_top = 2131100662;
        public static final int notification_small_icon_background_padding = 2131100663;
        public static final int notification_small_icon_size_as_large = 2131100664;
        public static final int notification_subtext_size = 2131100665;
        public static final int notification_top_pad = 2131100666;
        public static final int notification_top_pad_large_text = 2131100667;
    }

    public static final class drawable {
        public static final int notification_action_background = 2131165685;
        public static final int notification_bg = 2131165686;
        public static final int notification_bg_low = 2131165687;
        public static final int notification_bg_low_normal = 2131165688;
        public static final int notification_bg_low_pressed = 2131165689;
        public static final int notification_bg_normal = 2131165690;
        public static final int notification_bg_normal_pressed = 2131165691;
        public static final int notification_icon_background = 2131165692;
        public static final int notification_template_icon_bg = 2131165693;
        public static final int notification_template_icon_low_bg = 2131165694;
        public static final int notification_tile_bg = 2131165695;
        public static final int notify_panel_notification_icon_bg = 2131165697;
    }

    public static final class id {
        public static final int action_container = 2131230748;
        public static final int action_divider = 2131230750;
        public static final int action_image = 2131230751;
        public static final int action_text = 2131230757;
        public static final int actions = 2131230758;
        public static final int async = 2131230783;
        public static final int blocking = 2131230792;
        public static final int chronometer = 2131230843;
        public static final int forever = 2131230975;
        public static final int icon = 2131231012;
        public static final int icon_group = 2131231013;
        public static final int info = 2131231022;
        public static final int italic = 2131231024;
        public static final int line1 = 2131231036;
        public static final int line3 = 2131231037;
        public static final int normal = 2131231173;
        public static final int notification_background = 2131231174;
        public static final int notification_main_column = 2131231175;
        public static final int notification_main_column_container = 2131231176;
        public static final int right_icon = 2131231255;
        public static final int right_side = 2131231256;
        public static final int text = 2131231385;
        public static final int text2 = 2131231386;
        public static final int time = 2131231397;
        public static final int title = 2131231399;
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131296273;
    }

    public static final class layout {
        public static final int notification_action = 2131427511;
        public static final int notification_action_tombstone = 2131427512;
        public static final int notification_template_custom_big = 2131427519;
        public static final int notification_template_icon_group = 2131427520;
        public static final int notification_template_part_chronometer = 2131427524;
        public static final int notification_template_part_time = 2131427525;
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131690394;
    }

    public static final class xml {
        public static final int files = 2131886080;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131755329;
        public static final int TextAppearance_Compat_Notification_Info = 2131755330;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131755332;
        public static final int TextAppearance_Compat_Notification_Time = 2131755335;
        public static final int TextAppearance_Compat_Notification_Title = 2131755337;
        public static final int Widget_Compat_NotificationActionContainer = 2131755508;
        public static final int Widget_Compat_NotificationActionText = 2131755509;
    }

    public static final class styleable {
        public static final int[] FontFamily = {2130903342, 2130903343, 2130903344, 2130903345, 2130903346, 2130903347};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903340, 2130903348, 2130903349, 2130903350, 2130903770};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
    }
}
