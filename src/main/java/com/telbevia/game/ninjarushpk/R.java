package com.telbevia.game.ninjarushpk;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int b_page=0x7f020000;
        public static final int bg0_1=0x7f020001;
        public static final int bg0_2=0x7f020002;
        public static final int blankbg=0x7f020003;
        public static final int egame_sdk_btn_close_selector=0x7f020004;
        public static final int egame_sdk_btn_green_selector=0x7f020005;
        public static final int egame_sdk_btn_grey_selector=0x7f020006;
        public static final int egame_sdk_egame_logo=0x7f020007;
        public static final int egame_sdk_icon_arrow_right=0x7f020008;
        public static final int egame_sdk_icon_pay_alipay=0x7f020009;
        public static final int egame_sdk_icon_pay_more=0x7f02000a;
        public static final int egame_sdk_icon_pay_phone=0x7f02000b;
        public static final int egame_sdk_list_item_selector=0x7f02000c;
        public static final int egame_sdk_popup_btn_close_normal=0x7f02000d;
        public static final int egame_sdk_popup_btn_close_pressed=0x7f02000e;
        public static final int egame_sdk_popup_btn_green_normal=0x7f02000f;
        public static final int egame_sdk_popup_btn_green_pressed=0x7f020010;
        public static final int egame_sdk_popup_btn_grey_normal=0x7f020011;
        public static final int egame_sdk_popup_btn_grey_pressed=0x7f020012;
        public static final int egame_sdk_popup_dotted_line=0x7f020013;
        public static final int egame_sdk_popup_import_box=0x7f020014;
        public static final int egame_sdk_popup_loading=0x7f020015;
        public static final int egame_sdk_popup_orange_bg=0x7f020016;
        public static final int egame_sdk_popup_parting=0x7f020017;
        public static final int egame_sdk_popup_title=0x7f020018;
        public static final int egame_sdk_popup_white_bg=0x7f020019;
        public static final int egame_sdk_pressed=0x7f02001a;
        public static final int egame_sdk_progress_loading_style=0x7f02001b;
        public static final int emptycup=0x7f02001c;
        public static final int ic_launcher=0x7f02001d;
        public static final int icon=0x7f02001e;
        public static final int menubg=0x7f02001f;
        public static final int ninja=0x7f020020;
        public static final int pkbg=0x7f020021;
        public static final int play=0x7f020022;
        public static final int rankbg=0x7f020023;
        public static final int small_cup=0x7f020024;
        public static final int ui=0x7f020025;
        public static final int ui20=0x7f020026;
        public static final int ui21=0x7f020027;
        public static final int ui22=0x7f020028;
    }
    public static final class id {
        public static final int ad=0x7f07002f;
        public static final int alipay=0x7f070010;
        public static final int alipay_layout=0x7f070024;
        public static final int all_ad=0x7f070030;
        public static final int btn=0x7f070031;
        public static final int close=0x7f070004;
        public static final int confirm=0x7f07000b;
        public static final int custom_service=0x7f07002d;
        public static final int desc=0x7f070002;
        public static final int fee_info_layout=0x7f070005;
        public static final int fee_tip=0x7f07000a;
        public static final int fee_two_layout=0x7f070012;
        public static final int flag=0x7f070000;
        public static final int game_name_text=0x7f070006;
        public static final int icon_alipay=0x7f070025;
        public static final int icon_more=0x7f070029;
        public static final int icon_phone=0x7f070021;
        public static final int input=0x7f070015;
        public static final int line=0x7f07002c;
        public static final int list_layout=0x7f07001f;
        public static final int logo=0x7f070003;
        public static final int more_layout=0x7f070028;
        public static final int morepay=0x7f070011;
        public static final int number_cancel=0x7f070018;
        public static final int number_layout=0x7f070014;
        public static final int number_pay=0x7f070017;
        public static final int number_tip=0x7f070016;
        public static final int one_cancel=0x7f07000e;
        public static final int one_confirm=0x7f07000d;
        public static final int one_confirm_btn_layout=0x7f07000c;
        public static final int other_pay_layout=0x7f07000f;
        public static final int progress=0x7f07001a;
        public static final int progress_layout=0x7f070019;
        public static final int progress_tip=0x7f07001b;
        public static final int replica_view=0x7f07002e;
        public static final int result_tip=0x7f07001d;
        public static final int return_game=0x7f07001e;
        public static final int sms_layout=0x7f070020;
        public static final int text1_alipay=0x7f070027;
        public static final int text1_more=0x7f07002b;
        public static final int text1_phone=0x7f070023;
        public static final int text_alipay=0x7f070026;
        public static final int text_more=0x7f07002a;
        public static final int text_phone=0x7f070022;
        public static final int tip_layout=0x7f07001c;
        public static final int title=0x7f070001;
        public static final int tools_desc_text=0x7f070009;
        public static final int tools_name_text=0x7f070007;
        public static final int tools_price_text=0x7f070008;
        public static final int two_tip=0x7f070013;
    }
    public static final class layout {
        public static final int achievement=0x7f030000;
        public static final int achievement_list_row=0x7f030001;
        public static final int egame_sdk_fee_layout=0x7f030002;
        public static final int first_page_layout=0x7f030003;
        public static final int game_view=0x7f030004;
        public static final int gamebox_adview=0x7f030005;
        public static final int widget=0x7f030006;
    }
    public static final class raw {
        public static final int bg=0x7f050000;
        public static final int changed=0x7f050001;
        public static final int changing=0x7f050002;
        public static final int dead=0x7f050003;
        public static final int eat=0x7f050004;
        public static final int enemy_die=0x7f050005;
        public static final int hurt=0x7f050006;
        public static final int jump=0x7f050007;
        public static final int land=0x7f050008;
        public static final int run=0x7f050009;
        public static final int shoot=0x7f05000a;
        public static final int sword=0x7f05000b;
        public static final int wind=0x7f05000c;
        public static final int woop=0x7f05000d;
    }
    public static final class string {
        public static final int Loading=0x7f060031;
        public static final int NotSupportDialogMessage=0x7f06002b;
        public static final int NotSupportDialogOK=0x7f06002c;
        public static final int NotSupportDialogTitle=0x7f06002a;
        public static final int achi_title_dart_kill_1=0x7f060003;
        public static final int achi_title_dart_kill_2=0x7f060004;
        public static final int achi_title_dart_kill_3=0x7f060005;
        public static final int achi_title_dart_kill_4=0x7f060006;
        public static final int achi_title_dart_kill_desc=0x7f060007;
        public static final int achi_title_high_fly_ninja_1=0x7f060001;
        public static final int achi_title_high_fly_ninja_desc=0x7f060002;
        public static final int achi_title_high_speed_run_1=0x7f06000c;
        public static final int achi_title_high_speed_run_2=0x7f06000d;
        public static final int achi_title_high_speed_run_3=0x7f06000e;
        public static final int achi_title_high_speed_run_4=0x7f06000f;
        public static final int achi_title_high_speed_run_desc=0x7f060010;
        public static final int achi_title_platform_jump_1=0x7f060008;
        public static final int achi_title_platform_jump_2=0x7f060009;
        public static final int achi_title_platform_jump_3=0x7f06000a;
        public static final int achi_title_platform_jump_desc=0x7f06000b;
        public static final int achi_title_super_ninjia=0x7f06001e;
        public static final int achi_title_super_ninjia_desc=0x7f06001f;
        public static final int achi_title_total_jump_1=0x7f060015;
        public static final int achi_title_total_jump_2=0x7f060016;
        public static final int achi_title_total_jump_3=0x7f060017;
        public static final int achi_title_total_jump_desc=0x7f060018;
        public static final int achi_title_total_kill_1=0x7f060011;
        public static final int achi_title_total_kill_2=0x7f060012;
        public static final int achi_title_total_kill_3=0x7f060013;
        public static final int achi_title_total_kill_desc=0x7f060014;
        public static final int achi_title_total_run_1=0x7f060019;
        public static final int achi_title_total_run_2=0x7f06001a;
        public static final int achi_title_total_run_3=0x7f06001b;
        public static final int achi_title_total_run_4=0x7f06001c;
        public static final int achi_title_total_run_desc=0x7f06001d;
        public static final int app_name=0x7f060000;
        public static final int cancel=0x7f060030;
        public static final int rate=0x7f06002f;
        public static final int rate_it_desc=0x7f06002e;
        public static final int rate_it_title=0x7f06002d;
        public static final int submit_failed=0x7f060021;
        public static final int submit_successful=0x7f060020;
        public static final int trainning=0x7f060029;
        public static final int tutorial_step_1=0x7f060022;
        public static final int tutorial_step_2=0x7f060023;
        public static final int tutorial_step_3=0x7f060024;
        public static final int tutorial_step_4=0x7f060025;
        public static final int tutorial_step_5=0x7f060026;
        public static final int tutorial_step_6=0x7f060027;
        public static final int tutorial_step_7=0x7f060028;
    }
    public static final class xml {
        public static final int widget=0x7f040000;
    }
}
