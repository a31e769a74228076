package com.soldabex;

public final class R {
    public static final class anim {
        public static final int fadein=0x7f040000;
    }
    public static final class attr {
    }
    public static final class bool {
        public static final int ga_autoActivityTracking=0x7f070000;
        public static final int ga_reportUncaughtExceptions=0x7f070001;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f080000;
        public static final int activity_vertical_margin=0x7f080001;
    }
    public static final class drawable {
        public static final int applogo=0x7f020000;
        public static final int back=0x7f020001;
        public static final int bg_bg=0x7f020002;
        public static final int bg_ice=0x7f020003;
        public static final int bg_logo=0x7f020004;
        public static final int bg_pen=0x7f020005;
        public static final int bg_sea=0x7f020006;
        public static final int cart=0x7f020007;
        public static final int close=0x7f020008;
        public static final int facebook=0x7f020009;
        public static final int ic_launcher=0x7f02000a;
        public static final int level_1=0x7f02000b;
        public static final int level_2=0x7f02000c;
        public static final int level_3=0x7f02000d;
        public static final int level_exit=0x7f02000e;
        public static final int level_exit_act=0x7f02000f;
        public static final int level_item=0x7f020010;
        public static final int level_more=0x7f020011;
        public static final int level_options=0x7f020012;
        public static final int level_options_active=0x7f020013;
        public static final int level_reset=0x7f020014;
        public static final int level_reset_act=0x7f020015;
        public static final int lock=0x7f020016;
        public static final int menu_1=0x7f020017;
        public static final int menu_2=0x7f020018;
        public static final int menu_3=0x7f020019;
        public static final int menu_back=0x7f02001a;
        public static final int menu_help=0x7f02001b;
        public static final int menu_logo=0x7f02001c;
        public static final int menu_options=0x7f02001d;
        public static final int next_level=0x7f02001e;
        public static final int next_level_act=0x7f02001f;
        public static final int snow8=0x7f020020;
        public static final int soundoff=0x7f020021;
        public static final int soundon=0x7f020022;
    }
    public static final class id {
        public static final int action_settings=0x7f0b001d;
        public static final int bgSurface=0x7f0b0001;
        public static final int bottomButton=0x7f0b0006;
        public static final int closeImage=0x7f0b001c;
        public static final int facebook=0x7f0b0012;
        public static final int flipper=0x7f0b0002;
        public static final int help_popup=0x7f0b001a;
        public static final int ice=0x7f0b000f;
        public static final int level=0x7f0b000a;
        public static final int logo=0x7f0b0011;
        public static final int menu_container=0x7f0b000c;
        public static final int menu_frame=0x7f0b0008;
        public static final int menu_item1=0x7f0b0015;
        public static final int menu_item2=0x7f0b0016;
        public static final int menu_item3=0x7f0b0018;
        public static final int menu_lock2=0x7f0b0017;
        public static final int menu_lock3=0x7f0b0019;
        public static final int menu_logo=0x7f0b0009;
        public static final int menu_scroll=0x7f0b000b;
        public static final int midButton=0x7f0b0005;
        public static final int option_help=0x7f0b0013;
        public static final int option_settings=0x7f0b0014;
        public static final int optionsButton=0x7f0b0007;
        public static final int pen=0x7f0b0010;
        public static final int slideMenu=0x7f0b0003;
        public static final int splash=0x7f0b000d;
        public static final int splash2=0x7f0b000e;
        public static final int surfaceView=0x7f0b0000;
        public static final int topButton=0x7f0b0004;
        public static final int webview=0x7f0b001b;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int activity_menu=0x7f030001;
        public static final int activity_splash=0x7f030002;
        public static final int activity_splash2=0x7f030003;
        public static final int activity_start=0x7f030004;
        public static final int options=0x7f030005;
    }
    public static final class menu {
        public static final int main=0x7f0a0000;
    }
    public static final class raw {
        public static final int finish2=0x7f050000;
        public static final int menu=0x7f050001;
        public static final int move2=0x7f050002;
        public static final int pen_start=0x7f050003;
        public static final int tick=0x7f050004;
    }
    public static final class string {
        public static final int action_settings=0x7f060002;
        public static final int app_name=0x7f060001;
        public static final int ga_trackingId=0x7f060000;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f090000;
        public static final int AppTheme=0x7f090001;
    }
}
