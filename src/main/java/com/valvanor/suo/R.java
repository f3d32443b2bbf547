package com.valvanor.suo;

public final class R {

    public static final class styleable {
        public static final int[] ViewfinderView={0x7f010000};
        public static final int ViewfinderView_orientation = 0;
    };

    public static final class attr{
        public static final int orientation = 0x7f010000;
    }

    public static final class id {
        public static final int fn_auto_focus = 0x7f050000;
        public static final int fn_decode = 0x7f050001;
        public static final int fn_decode_failed = 0x7f050002;
        public static final int fn_decode_succeeded = 0x7f050003;
        public static final int fn_launch_product_query = 0x7f050004;
        public static final int fn_quit = 0x7f050005;
        public static final int fn_restart_preview = 0x7f050006;
        public static final int fn_return_scan_result = 0x7f050007;
        public static final int rl_root = 0x7f050008;
        public static final int mo_fnscanner_preview_view = 0x7f050009;
        public static final int mo_fnscanner_viewfinder_view = 0x7f05000a;
        public static final int topbar = 0x7f05000b;
        public static final int mo_fnscanner_back = 0x7f05000c;
        public static final int mo_fnscanner_photo = 0x7f05000d;
        public static final int mo_fnscanner_light = 0x7f05000e;
        public static final int popLayoutId = 0x7f05000f;
        public static final int wvPopwin = 0x7f050010;
        public static final int actionbarLayoutId = 0x7f050011;
        public static final int rlRichpushTitleBar = 0x7f050012;
        public static final int imgRichpushBtnBack = 0x7f050013;
        public static final int imgView = 0x7f050014;
        public static final int tvRichpushTitle = 0x7f050015;
        public static final int pushPrograssBar = 0x7f050016;
        public static final int fullWebView = 0x7f050017;
        public static final int border = 0x7f050018;
        public static final int title = 0x7f050019;
        public static final int msg = 0x7f05001a;
        public static final int percent = 0x7f05001b;
        public static final int progress = 0x7f05001c;
    }

    public static final class drawable {
        public static final int jpush_ic_richpush_actionbar_back = 0x7f020000;
        public static final int jpush_ic_richpush_actionbar_divider = 0x7f020001;
        public static final int jpush_richpush_btn_selector = 0x7f020002;
        public static final int jpush_richpush_progressbar = 0x7f020003;
        public static final int mo_agora_btn_camera = 0x7f020004;
        public static final int mo_agora_btn_camera_on = 0x7f020005;
        public static final int mo_agora_btn_endcall = 0x7f020006;
        public static final int mo_agora_btn_free = 0x7f020007;
        public static final int mo_agora_btn_free_on = 0x7f020008;
        public static final int mo_agora_btn_voice_mute = 0x7f020009;
        public static final int mo_agora_btn_voice_mute_on = 0x7f02000a;
        public static final int mo_agora_icon_default_avatar = 0x7f02000b;
        public static final int mo_agora_icon_speak = 0x7f02000c;

        /**
         * arrow
         */
        public static final int mo_fnscanner_arrow = 0x7f020011;

        public static final int mo_fnscanner_heaer_bg = 0x7f020014;

        public static final int mo_fnscanner_light = 0x7f020015;

        /**
         * album icon
         */
        public static final int mo_fnscanner_album = 0x7f020010;

        public static final int mo_light = 0x7f020017;

        public static final int mo_light_light = 0x7f020018;

        public static final int mo_fnscanner_light_light = 0x7f020016;

        public static final int mo_fnscanner_bg = 0x7f020013;

        /**
         * back icon
         */
        public static final int mo_back = 0x7f02000d;

        public static final int mo_fnscanner_back_img = 0x7f020012;

        /**
         * flash off icon
         */
        public static final int mo_flash_off = 0x7f02000e;

        /**
         * flash on icon
         */
        public static final int mo_flash_on = 0x7f02000f;

        public static final int uz_copyright = 0x7f020019;
        public static final int uz_icon = 0x7f02001a;
        public static final int uz_pull_down_refresh_arrow = 0x7f02001b;
        public static final int uz_splash_bg = 0x7f02001c;
    }

    public static final class layout {
        public static final int activity_land_scanner = 0x7f030000;
        public static final int activity_open_land_scanner = 0x7f030001;
        public static final int activity_open_scanner = 0x7f030002;
        public static final int activity_scanner = 0x7f030003;
        public static final int jpush_popwin_layout = 0x7f030004;
        public static final int jpush_webview_layout = 0x7f030005;
        public static final int mo_action_progress = 0x7f030006;
        public static final int mo_fnscanner_main = 0x7f030007;
        public static final int mo_weibo_share = 0x7f030008;
    }

    public static final class string {
        /**
         * button album
         */
        public static final int fnscanner_album = 0x7f040000;

        public static final int fnscanner_flash_off = 0x7f040001;

        public static final int fnscanner_flash_on = 0x7f040002;

        /**
         * custom dialog button, cancel
         */
        public static final int cancel = 0x7f040005;
        /**
         * custom dialog button, confirm
         */
        public static final int confirm = 0x7f040006;

        public static final int prompt = 0x7f040007;
        /**
         * title back button
         */
        public static final int back = 0x7f040004;
        /**
         * Project name
         */
        public static final int app_name = 0x7f040003;

    }

    public static final class style {
        public static final int ActionSheet = 0x7f060000;
        public static final int AppTheme = 0x7f060001;
        public static final int jpush_DialogStyle = 0x7f060002;
    }


}
