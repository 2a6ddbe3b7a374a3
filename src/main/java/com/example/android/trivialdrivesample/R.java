package com.example.android.trivialdrivesample;

public final class R {
    public static final class id {
        public static final int menu_settings = 2131296524;
        public static final int free_or_premium = 2131296443;
        public static final int gas_gauge = 2131296444;
        public static final int screen_main = 2131296603;
        public static final int screen_wait = 2131296604;
        public static final int infinite_gas_button = 2131296486;
        public static final int upgrade_button = 2131296775;
    }

    public static final class layout {
        public static final int activity_main = 2131427356;
    }

    public static final class string {
        public static final int app_name = 2131623969;
        public static final int hello_world = 2131624023;
        public static final int menu_settings = 2131624152;
        public static final int title_activity_main = 2131624310;
    }

    public static final class menu {
        public static final int activity_main = 2131492864;
    }

    public static final class style {
        public static final int AppTheme = 2131689479;
    }

    public static final class drawable {
        public static final int free = 2131230887;
        public static final int drive = 2131230884;
        public static final int gas0 = 2131230888;
        public static final int gas1 = 2131230889;
        public static final int gas2 = 2131230890;
        public static final int gas3 = 2131230891;
        public static final int gas4 = 2131230892;
        public static final int gas_inf = 2131230893;
        public static final int premium = 2131230991;
        public static final int buy_gas = 2131230826;
        public static final int ic_action_search = 2131230943;
        public static final int ic_launcher = 2131230945;

        public static final int infinite_gas = 2131230952;
        public static final int upgrade_app = 2131231003;
        public static final int title = 2131230998;
        public static final int wait = 2131231005;
    }

}
