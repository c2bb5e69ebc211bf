package com.telmeno;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static final int common_google_play_services_enable_button = 2131689613;
        public static final int common_google_play_services_enable_text = 2131689614;
        public static final int common_google_play_services_enable_title = 2131689615;
        public static final int common_google_play_services_install_button = 2131689616;
        public static final int common_google_play_services_install_text = 2131689617;
        public static final int common_google_play_services_install_title = 2131689618;
        public static final int common_google_play_services_notification_ticker = 2131689620;
        public static final int common_google_play_services_unknown_issue = 2131689621;
        public static final int common_google_play_services_unsupported_text = 2131689622;
        public static final int common_google_play_services_update_button = 2131689623;
        public static final int common_google_play_services_update_text = 2131689624;
        public static final int common_google_play_services_update_title = 2131689625;
        public static final int common_google_play_services_updating_text = 2131689626;
        public static final int common_google_play_services_wear_update_text = 2131689627;
        public static final int common_open_on_phone = 2131689628;
        public static final int common_signin_button_text = 2131689629;
        public static final int common_signin_button_text_long = 2131689630;
        public static final int fcm_fallback_notification_channel_label = 2131689641;
        public static final int nao_cloud_maps_update_failed = 2131689663;
        public static final int nao_cloud_maps_update_success = 2131689664;
        public static final int nao_cloud_pdb_update_failed = 2131689665;
        public static final int nao_cloud_pdb_update_success = 2131689666;
        public static final int nao_service_sync_device_not_online = 2131689667;
        public static final int nao_service_sync_generate_pdb_on_progress = 2131689668;
        public static final int nao_service_sync_login_on_progress = 2131689669;
        public static final int nao_service_sync_update_pdb_on_progress = 2131689670;
        public static final int nao_service_sync_upload_error = 2131689671;
        public static final int nao_service_sync_upload_on_progress = 2131689672;

        public static final int preference_file_key = 2131689680;
    }

    public static final class id {
        private id() {
        }

        public static final int adjust_height = 2131230751;
        public static final int adjust_width = 2131230752;
        public static final int auto = 2131230763;
        public static final int center = 2131230791;
        public static final int dark = 2131230812;
        public static final int icon_only = 2131230878;
        public static final int light = 2131230896;
        public static final int none = 2131230931;
        public static final int normal = 2131230932;
        public static final int progressBar = 2131230962;
        public static final int radio = 2131230965;
        public static final int standard = 2131231037;
        public static final int text = 2131231055;
        public static final int text2 = 2131231056;
        public static final int toolbar = 2131231071;
        public static final int wide = 2131231096;
        public static final int wrap_content = 2131231099;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int common_full_open_on_phone = 2131165289;
        public static final int common_google_signin_btn_icon_dark = 2131165290;
        public static final int common_google_signin_btn_icon_dark_focused = 2131165291;
        public static final int common_google_signin_btn_icon_dark_normal = 2131165292;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131165293;
        public static final int common_google_signin_btn_icon_disabled = 2131165294;
        public static final int common_google_signin_btn_icon_light = 2131165295;
        public static final int common_google_signin_btn_icon_light_focused = 2131165296;
        public static final int common_google_signin_btn_icon_light_normal = 2131165297;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131165298;
        public static final int common_google_signin_btn_text_dark = 2131165299;
        public static final int common_google_signin_btn_text_dark_focused = 2131165300;
        public static final int common_google_signin_btn_text_dark_normal = 2131165301;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131165302;
        public static final int common_google_signin_btn_text_disabled = 2131165303;
        public static final int common_google_signin_btn_text_light = 2131165304;
        public static final int common_google_signin_btn_text_light_focused = 2131165305;
        public static final int common_google_signin_btn_text_light_normal = 2131165306;
        public static final int common_google_signin_btn_text_light_normal_background = 2131165307;
        public static final int googleg_disabled_color_18 = 2131165314;
        public static final int googleg_standard_color_18 = 2131165315;
    }

    public static final class color {
        private color() {
        }

        public static final int common_google_signin_btn_text_dark = 2131034173;
        public static final int common_google_signin_btn_text_dark_default = 2131034174;
        public static final int common_google_signin_btn_text_dark_disabled = 2131034175;
        public static final int common_google_signin_btn_text_dark_focused = 2131034176;
        public static final int common_google_signin_btn_text_dark_pressed = 2131034177;
        public static final int common_google_signin_btn_text_light = 2131034178;
        public static final int common_google_signin_btn_text_light_default = 2131034179;
        public static final int common_google_signin_btn_text_light_disabled = 2131034180;
        public static final int common_google_signin_btn_text_light_focused = 2131034181;
        public static final int common_google_signin_btn_text_light_pressed = 2131034182;
        public static final int common_google_signin_btn_tint = 2131034183;
    }

    public static final class integer {
        private integer() {
        }

        public static final int google_play_services_version = 2131296264;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int[] LoadingImageView = new int[]{2130903170,
                2130903307, 2130903308};
        public static final int[] SignInButton = new int[]{2130903133,
                2130903193, 2130903479};
    }

    public static final class attr {
        private attr() {
        }

        public static final int buttonSize = 2130903133;
        public static final int circleCrop = 2130903170;
        public static final int colorScheme = 2130903193;

        public static final int imageAspectRatio = 2130903307;
        public static final int imageAspectRatioAdjust = 2130903308;
        public static final int scopeUris = 2130903479;
    }

}
