package com.coder.electricapp;

public final class R {

    public static final class color {
        public static int white = 0x7f0600bc;

        private color() {
        }
    }

    public static final class drawable {
        public static int bg_entry = 0x7f0801bf;
        public static int bg_splash = 0x7f0801c0;
        public static int bg_status_label_shape = 0x7f0801c1;
        public static int cn_mobile = 0x7f0801e8;
        public static int ic_180_day = 0x7f080703;
        public static int ic_30_day = 0x7f080704;
        public static int ic_7_day = 0x7f080705;
        public static int ic_90_day = 0x7f080706;
        public static int ic_add_address = 0x7f080707;
        public static int ic_add_circle = 0x7f080708;
        public static int ic_alipay = 0x7f080709;
        public static int ic_analysis = 0x7f08070a;
        public static int ic_arrow_down = 0x7f08070b;
        public static int ic_arrow_left = 0x7f08070c;
        public static int ic_arrow_right = 0x7f08070d;
        public static int ic_back = 0x7f08070e;
        public static int ic_bike = 0x7f08070f;
        public static int ic_bottom_home_empty = 0x7f080710;
        public static int ic_bottom_mine_empty = 0x7f080711;
        public static int ic_bottom_repair_empty = 0x7f080712;
        public static int ic_bottom_service_empty = 0x7f080713;
        public static int ic_bottom_shop_empty = 0x7f080714;
        public static int ic_brightness = 0x7f080715;
        public static int ic_business = 0x7f080716;
        public static int ic_calendar = 0x7f080717;
        public static int ic_camera = 0x7f08071e;
        public static int ic_card_bottom = 0x7f08071f;
        public static int ic_check = 0x7f080720;
        public static int ic_clear = 0x7f080721;
        public static int ic_editor = 0x7f080722;
        public static int ic_electric = 0x7f080723;
        public static int ic_electric_vehicle = 0x7f080724;
        public static int ic_electric_warning = 0x7f080725;
        public static int ic_electrician_default_avatar = 0x7f080726;
        public static int ic_end_point = 0x7f080727;
        public static int ic_fault_description = 0x7f080728;
        public static int ic_filter = 0x7f080729;
        public static int ic_finish = 0x7f08072a;
        public static int ic_finish_order = 0x7f08072b;
        public static int ic_flower_empty = 0x7f08072c;
        public static int ic_flower_fill = 0x7f08072d;
        public static int ic_house = 0x7f08072e;
        public static int ic_kyc = 0x7f08072f;
        public static int ic_lighting = 0x7f080730;
        public static int ic_location_center = 0x7f080731;
        public static int ic_logout = 0x7f080732;
        public static int ic_minus_circle = 0x7f080733;
        public static int ic_more = 0x7f080734;
        public static int ic_more_horizontal = 0x7f080735;
        public static int ic_no_record = 0x7f080749;
        public static int ic_pay = 0x7f08074a;
        public static int ic_picture = 0x7f08074b;
        public static int ic_protect = 0x7f08074c;
        public static int ic_protect_tips = 0x7f08074d;
        public static int ic_refresh = 0x7f08074e;
        public static int ic_scan = 0x7f08074f;
        public static int ic_service = 0x7f080750;
        public static int ic_service_order = 0x7f080751;
        public static int ic_settings = 0x7f080752;
        public static int ic_smart_light = 0x7f080753;
        public static int ic_start_point = 0x7f080754;
        public static int ic_teacher = 0x7f080755;
        public static int ic_top_service = 0x7f080756;
        public static int ic_topbar_close = 0x7f080757;
        public static int ic_topbar_location = 0x7f080758;
        public static int ic_topbar_search = 0x7f080759;
        public static int ic_user = 0x7f08075a;
        public static int ic_user_all = 0x7f08075b;
        public static int ic_user_avatar = 0x7f08075c;
        public static int ic_user_balance = 0x7f08075d;
        public static int ic_user_confirm = 0x7f08075e;
        public static int ic_user_connect = 0x7f08075f;
        public static int ic_user_default_avatar = 0x7f080760;
        public static int ic_user_enter = 0x7f080761;
        public static int ic_user_feedback = 0x7f080762;
        public static int ic_user_location = 0x7f080763;
        public static int ic_user_pay = 0x7f080764;
        public static int ic_user_phone = 0x7f080765;
        public static int ic_user_service = 0x7f080766;
        public static int ic_user_star = 0x7f080767;
        public static int ic_user_warning = 0x7f080768;
        public static int ic_user_withdraw = 0x7f080769;
        public static int ic_voltage = 0x7f08076a;
        public static int ic_waiting_order = 0x7f08076b;
        public static int ic_warning = 0x7f08076c;
        public static int ic_watch = 0x7f08076d;
        public static int ic_wechat = 0x7f08076e;
        public static int ic_worker = 0x7f08076f;
        public static int img_enter = 0x7f08079f;
        public static int img_meter1 = 0x7f0807a0;
        public static int img_meter2 = 0x7f0807a1;
        public static int img_meter3 = 0x7f0807a2;
        public static int img_meter4 = 0x7f0807a3;
        public static int map = 0x7f080800;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0e0000;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f10002f;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_ElectricApp = 0x7f110133;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 0x7f130000;
        public static int data_extraction_rules = 0x7f130001;
        public static int file_paths = 0x7f130002;

        private xml() {
        }
    }

    private R() {
    }
}
