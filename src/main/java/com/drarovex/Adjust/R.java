package com.drarovex.Adjust;

public final class R {
    public static final class styleable {
        public static final int[] LoadingImageView = {2130968660, 2130968820, 2130968821};
        public static final int[] SignInButton = {2130968647, 2130968677, 2130968897};
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }

    public static final class string {
        public static final int common_google_play_services_enable_button = 2131624001;
        public static final int common_google_play_services_enable_text = 2131624002;
        public static final int common_google_play_services_enable_title = 2131624003;
        public static final int common_google_play_services_install_button = 2131624004;
        public static final int common_google_play_services_install_text = 2131624005;
        public static final int common_google_play_services_install_title = 2131624006;
        public static final int common_google_play_services_notification_ticker = 2131624007;
        public static final int common_google_play_services_unknown_issue = 2131624008;
        public static final int common_google_play_services_unsupported_text = 2131624009;
        public static final int common_google_play_services_update_button = 2131624010;
        public static final int common_google_play_services_update_text = 2131624011;
        public static final int common_google_play_services_update_title = 2131624012;
        public static final int common_google_play_services_updating_text = 2131624013;
        public static final int common_google_play_services_wear_update_text = 2131624014;
        public static final int common_open_on_phone = 2131624015;
        public static final int common_signin_button_text = 2131624016;
        public static final int common_signin_button_text_long = 2131624017;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131361800;
    }

    public static final class id {
        public static final int none = 2131296537;
        public static final int normal = 2131296538;
        public static final int icon_only = 2131296477;
        public static final int adjust_height = 2131296291;
        public static final int adjust_width = 2131296292;
        public static final int wide = 2131296794;
        public static final int standard = 2131296663;
        public static final int light = 2131296504;
        public static final int dark = 2131296388;
        public static final int auto = 2131296310;
        public static final int text = 2131296680;
        public static final int date = 2131296389;
        public static final int center = 2131296351;
        public static final int text2 = 2131296682;
        public static final int text1 = 2131296681;
        public static final int radio = 2131296567;
        public static final int button = 2131296331;
        public static final int toolbar = 2131296702;
        public static final int progressBar = 2131296558;
        public static final int wrap_content = 2131296796;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2131230859;
        public static final int common_google_signin_btn_icon_dark = 2131230860;
        public static final int common_google_signin_btn_icon_dark_focused = 2131230861;
        public static final int common_google_signin_btn_icon_dark_normal = 2131230862;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131230863;
        public static final int common_google_signin_btn_icon_disabled = 2131230864;
        public static final int common_google_signin_btn_icon_light = 2131230865;
        public static final int common_google_signin_btn_icon_light_focused = 2131230866;
        public static final int common_google_signin_btn_icon_light_normal = 2131230867;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131230868;
        public static final int common_google_signin_btn_text_dark = 2131230869;
        public static final int common_google_signin_btn_text_dark_focused = 2131230870;
        public static final int common_google_signin_btn_text_dark_normal = 2131230871;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131230872;
        public static final int common_google_signin_btn_text_disabled = 2131230873;
        public static final int common_google_signin_btn_text_light = 2131230874;
        public static final int common_google_signin_btn_text_light_focused = 2131230875;
        public static final int common_google_signin_btn_text_light_normal = 2131230876;
        public static final int common_google_signin_btn_text_light_normal_background = 2131230877;
        public static final int googleg_disabled_color_18 = 2131230895;
        public static final int googleg_standard_color_18 = 2131230896;
    }

    public static final class color {
        public static final int common_google_signin_btn_text_light_default = 2131099739;
        public static final int common_google_signin_btn_text_dark_focused = 2131099736;
        public static final int common_google_signin_btn_text_dark = 2131099733;
        public static final int common_google_signin_btn_text_light = 2131099738;
        public static final int common_google_signin_btn_text_dark_disabled = 2131099735;
        public static final int common_google_signin_btn_text_light_focused = 2131099741;
        public static final int common_google_signin_btn_text_light_pressed = 2131099742;
        public static final int common_google_signin_btn_text_light_disabled = 2131099740;
        public static final int common_google_signin_btn_tint = 2131099743;
        public static final int common_google_signin_btn_text_dark_pressed = 2131099737;
        public static final int common_google_signin_btn_text_dark_default = 2131099734;
    }

    public static final class attr {
        public static final int circleCrop = 2130968660;
        public static final int imageAspectRatioAdjust = 2130968821;
        public static final int scopeUris = 2130968897;
        public static final int colorScheme = 2130968677;
        public static final int imageAspectRatio = 2130968820;
        public static final int buttonSize = 2130968647;
    }
}
