package com.zalmevik.idc.recoderplayer;

public final class R {

    public static final class attr {
        public static final int buttonBarButtonStyle = 2130771969;
        public static final int buttonBarStyle = 2130771968;
    }

    public static final class color {
        public static final int black_overlay = 2131099648;
        public static final int blue_overlay = 2131099649;
        public static final int playback = 2131099650;
        public static final int selectedplayback = 2131099651;
    }

    public static final class drawable {
        public static final int back = 2130837507;
        public static final int back_button_selector = 2130837508;
        public static final int camera = 2130837568;
        public static final int camera_button_selector = 2130837569;
        public static final int camerapress = 2130837573;
        public static final int delete = 2130837584;
        public static final int delete_button_selector = 2130837585;
        public static final int deletepress = 2130837588;
        public static final int dialog_bk = 2130837589;
        public static final int download = 2130837596;
        public static final int download_button_selector = 2130837597;
        public static final int download_disable = 2130837598;
        public static final int downloadpress = 2130837599;
        public static final int gray = 2130837786;
        public static final int grid_play = 2130837606;
        public static final int hint = 2130837608;
        public static final int ic_launcher = 2130837615;
        public static final int ico_pop_background = 2130837655;
        public static final int idc_back = 2130837692;
        public static final int list_item_pressed = 2130837701;
        public static final int lock = 2130837704;
        public static final int lock_button_selector = 2130837705;
        public static final int lockpress = 2130837706;
        public static final int next = 2130837714;
        public static final int nextfile_button_selector = 2130837715;
        public static final int nextpress = 2130837716;
        public static final int pause = 2130837724;
        public static final int pause_button_selector = 2130837725;
        public static final int pausepress = 2130837726;
        public static final int play = 2130837728;
        public static final int play_button_selector = 2130837729;
        public static final int playlist = 2130837732;
        public static final int playpress = 2130837733;
        public static final int pre = 2130837736;
        public static final int prefile_button_selector = 2130837737;
        public static final int prepress = 2130837738;
        public static final int progressadjust = 2130837739;
        public static final int replay = 2130837747;
        public static final int replaypress = 2130837748;
        public static final int shade = 2130837753;
        public static final int stop = 2130837756;
        public static final int stoppress = 2130837757;
        public static final int test_pic = 2130837764;
        public static final int textview_style = 2130837767;
        public static final int unlock = 2130837773;
        public static final int unlock_button_selector = 2130837774;
        public static final int unlockpress = 2130837775;
        public static final int voice_button_selector = 2130837778;
        public static final int voladjust = 2130837779;
        public static final int volpoint = 2130837780;
        public static final int volume = 2130837781;
        public static final int volumepress = 2130837782;
        public static final int yellow = 2130837787;
    }

    public static final class id {
        public static final int FrameLayoutMonitor = 2131427371;
        public static final int back = 2131427398;
        public static final int backto = 2131427375;
        public static final int button_lock = 2131427380;
        public static final int button_voice = 2131427381;
        public static final int camname = 2131427376;
        public static final int crtltime = 2131427378;
        public static final int dummy_download = 2131427385;
        public static final int dummy_last = 2131427382;
        public static final int dummy_next = 2131427384;
        public static final int dummy_play = 2131427383;
        public static final int fullscreen_content_controls = 2131427399;
        public static final int fullscreen_controls = 2131427379;
        public static final int iv_playImg = 2131427859;
        public static final int iv_playback = 2131427394;
        public static final int iv_preImg = 2131427858;
        public static final int listView1 = 2131427400;
        public static final int lv_playback = 2131427397;
        public static final int monitor_view = 2131427373;
        public static final int rl_list = 2131427396;
        public static final int rl_menu_list = 2131427392;
        public static final int rl_playback = 2131427393;
        public static final int seekBar_X = 2131427389;
        public static final int switchto = 2131427377;
        public static final int tv_playback = 2131427395;
        public static final int tv_time = 2131427860;
        public static final int vseekbar = 2131427391;
        public static final int textprogressbegin = 2131427388;
        public static final int SeekBar_controls = 2131427387;
        public static final int textprogressend = 2131427390;
        public static final int monitor_view_remote = 2131427372;
        public static final int monitor_image_view = 2131427374;
        public static final int dummy_delete = 2131427386;
        public static final int sImage = 2131427842;
    }

    public static final class layout {
        public static final int activity_rec_player = 2130903043;
        public static final int activity_rec_player_1080 = 2130903044;
        public static final int activity_rec_player_720 = 2130903045;
        public static final int layout_dialog = 2130903125;
        public static final int name_row = 2130903128;
        public static final int seekbar_style = 2130903144;
        public static final int thumb = 2130903150;
    }

    public static final class string {
        public static final int StopRecode = 2131165197;
        public static final int app_name = 2131165184;
        public static final int connect = 2131165194;
        public static final int delet = 2131165193;
        public static final int disconnect = 2131165195;
        public static final int download = 2131165192;
        public static final int dummy_button = 2131165185;
        public static final int dummy_content = 2131165186;
        public static final int last = 2131165189;
        public static final int lock = 2131165187;
        public static final int next = 2131165191;
        public static final int play = 2131165190;
        public static final int record = 2131165196;
        public static final int voice = 2131165188;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131230720;
        public static final int AppTheme = 2131230721;
        public static final int ButtonBar = 2131230723;
        public static final int ButtonBarButton = 2131230724;
        public static final int FullscreenActionBarStyle = 2131230726;
        public static final int FullscreenTheme = 2131230722;
        public static final int activity_translucent = 2131230725;
    }

    public static final class styleable {
        public static final int ButtonBarContainerTheme_buttonBarButtonStyle = 1;
        public static final int ButtonBarContainerTheme_buttonBarStyle = 0;
        public static final int[] ButtonBarContainerTheme = {R.attr.buttonBarStyle, R.attr.buttonBarButtonStyle};
    }

    public static final class xml {
        public static final int list_selector = 2130968585;
    }
}
