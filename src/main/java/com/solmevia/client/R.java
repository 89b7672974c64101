package com.solmevia.client;

/**
 * Ресурсы приложения GRadio
 */
public final class R {

    private R() {}

    // ================== СТРОКИ ==================
    public static final class string {
        private string() {}

        public static int app_name = 0x7f090001;

        public static int btn_connect = 0x7f090007;
        public static int btn_disconnect = 0x7f090009;
        public static int btn_up = 0x7f090010;
        public static int btn_down = 0x7f09000a;
        public static int btn_stop = 0x7f09000e;
        public static int btn_stop_all = 0x7f09000f;
        public static int btn_save = 0x7f09000d;
        public static int btn_cancel = 0x7f090004;
        public static int btn_confirm = 0x7f090006;
        public static int btn_delete = 0x7f090008;
        public static int btn_edit = 0x7f09000b;
        public static int btn_add = 0x7f090003;
        public static int btn_close = 0x7f090005;
        public static int btn_ok = 0x7f09000c;

        public static int tab_buttons = 0x7f090072;
        public static int tab_schedule = 0x7f090075;
        public static int tab_ad_schedule = 0x7f090070;
        public static int tab_ads = 0x7f090071;
        public static int tab_reports = 0x7f090074;
        public static int tab_search = 0x7f090076;
        public static int tab_player = 0x7f090073;

        public static int empty_queue = 0x7f090027;
        public static int search_hint = 0x7f090067;

        public static int connect_to_buttons = 0x7f090020;
        public static int connect_to_schedule = 0x7f090022;
        public static int connect_to_search = 0x7f090023;
        public static int connect_to_ad_schedule = 0x7f09001f;
        public static int connect_to_reports = 0x7f090021;

        public static int conn_status_on = 0x7f09001d;
        public static int conn_status_off = 0x7f09001c;
        public static int conn_server = 0x7f09001b;
        public static int conn_port = 0x7f09001a;
        public static int conn_token = 0x7f09001e;
    }

    // ================== СТИЛИ ==================
    public static final class style {
        private style() {}
        public static int Theme_GRadioClient = 0x7f0a0009;
    }

    // ================== ИКОНКИ (drawable) ==================
    public static final class drawable {
        private drawable() {}

        public static int ic_launcher_background = 0x7f040007;
        public static int ic_launcher_foreground = 0x7f040008;
        // Логотип Gradio
        public static int gradio_logo = 0x7f040000;
    }

    // ================== ИКОНКИ ЗАПУСКА (mipmap) ==================
    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f080000;
        public static int ic_launcher_round = 0x7f080001;
    }
}
