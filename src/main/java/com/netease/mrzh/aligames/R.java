package com.netease.mrzh.aligames;

public final class R {
    public static final class Id {
        public static final int ButtonCancel = 2131623936;
        public static final int ButtonComfirm = 2131623937;
        public static final int ButtonRsyncAll = 2131623938;
        public static final int always = 2131624001;
        public static final int back = 2131623943;
        public static final int bottom_layout = 2131623944;
        public static final int btn_cancel = 2131623945;
        public static final int btn_done = 2131623946;
        public static final int buttonRsyncScript = 2131623947;
        public static final int buttonStartEngine = 2131623948;
        public static final int cancel_button = 2131623949;
        public static final int cancel_tv = 2131623950;
        public static final int changing = 2131624002;
        public static final int close = 2131623951;
        public static final int confirm1_tv = 2131623952;
        public static final int content_view = 2131623953;
        public static final int crop_image = 2131623954;
        public static final int done_cancel_bar = 2131623955;
        public static final int edit_text = 2131623956;
        public static final int forward = 2131623957;
        public static final int icon_iv = 2131623959;
        public static final int icon_red_iv = 2131623960;
        public static final int labelConnectServer = 2131623961;
        public static final int labelDumpText = 2131623962;
        public static final int labelUpdateStatus = 2131623963;
        public static final int loading = 2131623966;
        public static final int never = 2131624003;
        public static final int ok_button = 2131623967;
        public static final int progressBar1 = 2131623968;
        public static final int protocol_agree_tv = 2131623971;
        public static final int protocol_center_layout = 2131623972;
        public static final int refresh = 2131623973;
        public static final int sure_tv = 2131623975;
        public static final int surfaceView1 = 2131623976;
        public static final int unisdk_protocol_accept_btn = 2131623984;
        public static final int unisdk_protocol_accept_ll = 2131623985;
        public static final int unisdk_protocol_botttom_layout = 2131623986;
        public static final int unisdk_protocol_confirm_btn = 2131623987;
        public static final int unisdk_protocol_confirm_ll = 2131623988;
        public static final int unisdk_protocol_left_btn = 2131623989;
        public static final int unisdk_protocol_logo_iv = 2131623990;
        public static final int unisdk_protocol_page_tv = 2131623991;
        public static final int unisdk_protocol_reject_btn = 2131623992;
        public static final int unisdk_protocol_reject_ll = 2131623993;
        public static final int unisdk_protocol_right_btn = 2131623994;
        public static final int unisdk_protocol_title_tv = 2131623995;
        public static final int unisdk_protocol_top_layout = 2131623996;
        public static final int unisdk_protocol_tv = 2131623997;
        public static final int web = 2131624000;
    }

    public static final class Layout {
        public static final int crop__activity_crop = 2130968604;
        public static final int crop__layout_done_cancel = 2130968605;
        public static final int dumpview = 2130968608;
        public static final int inputview = 2130968610;
        public static final int inputview2 = 2130968611;
        public static final int main = 2130968616;
        public static final int uni_gm_confirm_dialog = 2130968636;
        public static final int uni_gm_float_view = 2130968637;
        public static final int uni_gm_loading_dialog = 2130968638;
        public static final int uni_gm_web_act_landscape = 2130968639;
        public static final int uni_gm_web_act_portrait = 2130968640;
        public static final int unisdk_protocol_view = 2130968641;
        public static final int unisdk_webview_progressdialog = 2130968642;
        public static final int videoview = 2130968643;
        public static final int welcomeview = 2130968644;
    }

    public static final class Bool {
        public static final int unisdk_common_isTablet = 2131427333;
    }

    public static final class Raw {
        public static final int pushconfig = 2131165186;
    }

    public static final class Xml {
        public static final int gm_provider_paths = 2131099649;
    }

    public static final class Strings {
        public static final int CFBundleLongVersionString = 2131230739;
        public static final int neox_abort = 2131230780;
        public static final int neox_available = 2131230781;
        public static final int neox_back = 2131230782;
        public static final int neox_cancel = 2131230783;
        public static final int neox_confirm = 2131230784;
        public static final int neox_dumpview_cancel = 2131230785;
        public static final int neox_dumpview_confirm = 2131230786;
        public static final int neox_dumpview_label = 2131230787;
        public static final int neox_hello = 2131230788;
        public static final int neox_ignore = 2131230789;
        public static final int neox_launcher_adjust_res = 2131230790;
        public static final int neox_launcher_asset_size_to_copy = 2131230791;
        public static final int neox_launcher_auto_res = 2131230792;
        public static final int neox_launcher_check_update = 2131230793;
        public static final int neox_launcher_continue = 2131230794;
        public static final int neox_launcher_copy_data = 2131230795;
        public static final int neox_launcher_copying = 2131230796;
        public static final int neox_launcher_data_dir = 2131230797;
        public static final int neox_launcher_data_sd = 2131230798;
        public static final int neox_launcher_device_test = 2131230799;
        public static final int neox_launcher_external_sd = 2131230800;
        public static final int neox_launcher_failure = 2131230801;
        public static final int neox_launcher_failure_checkupdate = 2131230802;
        public static final int neox_launcher_failure_engine = 2131230803;
        public static final int neox_launcher_internal_sd = 2131230804;
        public static final int neox_launcher_multithread_gpures = 2131230805;
        public static final int neox_launcher_multithread_render = 2131230806;
        public static final int neox_launcher_no_enough_space = 2131230807;
        public static final int neox_launcher_not_wifi = 2131230808;
        public static final int neox_launcher_start_game = 2131230809;
        public static final int neox_launcher_stop = 2131230810;
        public static final int neox_launcher_updating = 2131230811;
        public static final int neox_launcher_warn = 2131230812;
        public static final int neox_no = 2131230813;
        public static final int neox_pick_from_camera = 2131230814;
        public static final int neox_pick_from_library = 2131230815;
        public static final int neox_pick_image = 2131230816;
        public static final int neox_retry = 2131230817;
        public static final int neox_root = 2131230818;
        public static final int neox_unavailable = 2131230819;
        public static final int neox_version_name = 2131230820;
        public static final int neox_welcomeview_rsync_all = 2131230821;
        public static final int neox_welcomeview_rsync_script = 2131230822;
        public static final int neox_welcomeview_start_engine = 2131230823;
        public static final int neox_welcomeview_total_update_file_num = 2131230824;
        public static final int neox_welcomeview_updated_file_num = 2131230825;
        public static final int neox_yes = 2131230826;
        public static final int crop__cancel = 2131230766;
        public static final int crop__done = 2131230767;
        public static final int crop__pick_error = 2131230768;
        public static final int crop__saving = 2131230769;
        public static final int crop__wait = 2131230770;
        public static final int permission_tip = 2131230832;
        public static final int uni_gm_img_pick_dlg_title = 2131230881;
        public static final int uni_gm_f_close = 2131230874;
        public static final int uni_gm_f_close_cancel = 2131230875;
        public static final int uni_gm_f_close_confirm1 = 2131230876;
        public static final int uni_gm_f_close_confirm2 = 2131230877;
        public static final int uni_gm_f_close_sure = 2131230878;
        public static final int uni_gm_f_msg = 2131230879;
        public static final int uni_gm_f_private = 2131230880;
        public static final int unisdk_protocol_accept = 2131230883;
        public static final int unisdk_protocol_confirm = 2131230884;
        public static final int unisdk_protocol_reject = 2131230885;
        public static final int unisdk_protocol_title = 2131230886;
    }

    public static final class Color {
        public static final int crop__button_bar = 2131492894;
        public static final int crop__button_text = 2131492895;
        public static final int crop__selector_focused = 2131492896;
        public static final int crop__selector_pressed = 2131492897;
        public static final int uni_gm_text_color = 2131492957;
        public static final int uni_gm_text_focus_color = 2131492958;
        public static final int unisdk_protocol_color_dark_green = 2131492959;
        public static final int unisdk_protocol_color_dark_red = 2131492960;
        public static final int unisdk_protocol_color_light_green = 2131492961;
        public static final int unisdk_protocol_color_light_red = 2131492962;
        public static final int unisdk_protocol_color_white = 2131492963;
    }

    public static final class Drawable {
        public static final int black = 2130837588;
        public static final int crop__divider = 2130837591;
        public static final int crop__ic_cancel = 2130837592;
        public static final int crop__ic_done = 2130837593;
        public static final int crop__selectable_background = 2130837594;
        public static final int crop__texture = 2130837595;
        public static final int crop__tile = 2130837596;
        public static final int ic_launcher = 2130837602;
        public static final int init = 2130837603;
        public static final int notification = 2130837615;
        public static final int uni_gm_c = 2130837642;
        public static final int uni_gm_c_p = 2130837643;
        public static final int uni_gm_c_s = 2130837644;
        public static final int uni_gm_f_alert_dialog_bg = 2130837645;
        public static final int uni_gm_f_baoxiang = 2130837646;
        public static final int uni_gm_f_close = 2130837647;
        public static final int uni_gm_f_expand_bg = 2130837648;
        public static final int uni_gm_f_icon = 2130837649;
        public static final int uni_gm_f_icon_press = 2130837650;
        public static final int uni_gm_f_jingling = 2130837651;
        public static final int uni_gm_f_libao = 2130837652;
        public static final int uni_gm_f_luntan = 2130837653;
        public static final int uni_gm_f_red = 2130837654;
        public static final int uni_gm_f_xiaoxi = 2130837655;
        public static final int uni_gm_f_zhuanshu = 2130837656;
        public static final int uni_gm_l_b = 2130837657;
        public static final int uni_gm_l_b_p = 2130837658;
        public static final int uni_gm_l_b_s = 2130837659;
        public static final int uni_gm_l_q = 2130837660;
        public static final int uni_gm_l_q_p = 2130837661;
        public static final int uni_gm_l_q_s = 2130837662;
        public static final int uni_gm_p_b = 2130837663;
        public static final int uni_gm_p_b_p = 2130837664;
        public static final int uni_gm_p_b_s = 2130837665;
        public static final int uni_gm_p_q = 2130837666;
        public static final int uni_gm_p_q_p = 2130837667;
        public static final int uni_gm_p_q_s = 2130837668;
        public static final int uni_gm_r = 2130837669;
        public static final int uni_gm_r_p = 2130837670;
        public static final int uni_gm_r_s = 2130837671;
        public static final int unisdk_protocol_green_btn_selector = 2130837672;
        public static final int unisdk_protocol_left = 2130837673;
        public static final int unisdk_protocol_left_white = 2130837674;
        public static final int unisdk_protocol_line = 2130837675;
        public static final int unisdk_protocol_logo = 2130837676;
        public static final int unisdk_protocol_red_btn_selector = 2130837677;
        public static final int unisdk_protocol_right = 2130837678;
        public static final int unisdk_protocol_right_white = 2130837679;
        public static final int unisdk_webview_close = 2130837680;
    }

    public static final class Array {
        public static final int uni_gm_img_pick_dlg_items = 2131558400;
    }

    public static final class Style {
        public static final int AVLoadingIndicatorView = 2131361931;
        public static final int AVLoadingIndicatorView_Large = 2131361932;
        public static final int AVLoadingIndicatorView_Small = 2131361933;
        public static final int Crop = 2131361996;
        public static final int Crop_ActionButton = 2131361997;
        public static final int Crop_ActionButtonText = 2131361998;
        public static final int Crop_ActionButtonText_Cancel = 2131361999;
        public static final int Crop_ActionButtonText_Done = 2131362000;
        public static final int Crop_DoneCancelBar = 2131362001;
        public static final int uni_gm_dialog = 2131362159;
        public static final int unisdk_protocol_dialog = 2131362160;
        public static final int unisdk_webview_dialog = 2131362161;
    }

    public static final class Dimen {
        public static final int crop__bar_height = 2131296343;
        public static final int uni_gm_f_confirm_dialog_height = 2131296410;
        public static final int uni_gm_f_confirm_dialog_width = 2131296411;
        public static final int uni_gm_f_expand_item_line_height = 2131296412;
        public static final int uni_gm_f_expand_item_line_width = 2131296413;
        public static final int uni_gm_f_expand_item_margin = 2131296414;
        public static final int uni_gm_top_bar_margin = 2131296415;
        public static final int unisdk_protocol_view_bottom_height = 2131296416;
        public static final int unisdk_protocol_view_btn_width = 2131296417;
        public static final int unisdk_protocol_view_top_height = 2131296418;
    }

    public static final class Attr {
        public static final int cropImageStyle = 2130771969;
        public static final int highlightColor = 2130771972;
        public static final int indicatorColor = 2130771973;
        public static final int indicatorName = 2130771974;
        public static final int maxHeight = 2130771976;
        public static final int maxWidth = 2130771977;
        public static final int minHeight = 2130771978;
        public static final int minWidth = 2130771979;
        public static final int showHandles = 2130771980;
        public static final int showThirds = 2130771981;
    }
}
