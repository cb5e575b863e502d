package de.fentaro.smartwatch;

/**
 * All resources referenced by code and defined in XML files in res/ is
 * referenced by static integer values. Each resource type has its own Java
 * class.<BR/>
 * <BR/>
 * <B>Automatically generated Java class like R.class</B><BR/>
 * <BR/>
 */
public final class R {

	public static final class string {
		public static final int action_event_1 = 0x7f050005;

		public static final int action_event_2 = 0x7f050006;

		public static final int action_event_3 = 0x7f050007;

		public static final int app_name = 0x7f050000;

		public static final int configuration_text = 0x7f050002;

		public static final int extension_name = 0x7f050003;

		public static final int preference_activity_title = 0x7f050001;

		public static final int preference_key_read_me = 0x7f05000b;

		public static final int preference_option_read_me = 0x7f050009;

		public static final int preference_option_read_me_txt = 0x7f05000a;

		public static final int source_name = 0x7f050004;

		public static final int text_to_speech = 0x7f050008;
	}

	public static final class color {
		public static final int smart_watch_2_text_color_grey = 0x7f070003;

		public static final int smart_watch_2_text_color_orange = 0x7f070004;

		public static final int smart_watch_2_text_color_white = 0x7f070005;

		public static final int smart_watch_text_color_grey = 0x7f070000;

		public static final int smart_watch_text_color_orange = 0x7f070001;

		public static final int smart_watch_text_color_white = 0x7f070002;
	}

	public static final class dimen {
		public static final int headset_pro_control_height = 0x7f060002;

		public static final int headset_pro_control_width = 0x7f060001;

		public static final int headset_pro_text_size = 0x7f060000;

		public static final int smart_watch_2_control_height = 0x7f060012;

		public static final int smart_watch_2_control_width = 0x7f060011;

		public static final int smart_watch_2_statusbar_height = 0x7f060013;

		public static final int smart_watch_2_text_size_large = 0x7f060016;

		public static final int smart_watch_2_text_size_medium = 0x7f060017;

		public static final int smart_watch_2_text_size_small = 0x7f060018;

		public static final int smart_watch_2_widget_height = 0x7f060015;

		public static final int smart_watch_2_widget_width = 0x7f060014;

		public static final int smart_watch_control_height = 0x7f060004;

		public static final int smart_watch_control_width = 0x7f060003;

		public static final int smart_watch_text_size_normal = 0x7f06000b;

		public static final int smart_watch_text_size_small = 0x7f06000c;

		public static final int smart_watch_text_size_widget_badge = 0x7f060010;

		public static final int smart_watch_text_size_widget_name = 0x7f06000d;

		public static final int smart_watch_text_size_widget_text = 0x7f06000f;

		public static final int smart_watch_text_size_widget_time = 0x7f06000e;

		public static final int smart_watch_widget_height_inner = 0x7f060008;

		public static final int smart_watch_widget_height_outer = 0x7f060006;

		public static final int smart_watch_widget_text_background_height = 0x7f06000a;

		public static final int smart_watch_widget_text_background_width = 0x7f060009;

		public static final int smart_watch_widget_width_inner = 0x7f060007;

		public static final int smart_watch_widget_width_outer = 0x7f060005;

	}

	public static final class drawable {
		public static final int actions_call = 0x7f020000;

		public static final int actions_reply = 0x7f020001;

		public static final int actions_view_in_phone = 0x7f020002;

		public static final int arrow_left = 0x7f020003;

		public static final int arrow_right = 0x7f020004;

		public static final int badge_counter = 0x7f020005;

		public static final int bar1 = 0x7f020006;

		public static final int bar1v = 0x7f020007;

		public static final int bar1v2 = 0x7f020008;

		public static final int bar1v_limit = 0x7f020009;

		public static final int bar1v_limiter = 0x7f02000a;

		public static final int bar2 = 0x7f02000b;

		public static final int bar2v = 0x7f02000c;

		public static final int bar3 = 0x7f02000d;

		public static final int bar3v = 0x7f02000e;

		public static final int bar4 = 0x7f02000f;

		public static final int bar4v = 0x7f020010;

		public static final int bar5 = 0x7f020011;

		public static final int bar5_v_limit = 0x7f020012;

		public static final int bar5v = 0x7f020013;

		public static final int bar6 = 0x7f020014;

		public static final int bar6v = 0x7f020015;

		public static final int bar6v_limit = 0x7f020016;

		public static final int bar_full = 0x7f020017;

		public static final int bar_transp_v = 0x7f020018;

		public static final int bar_transparent = 0x7f020019;

		public static final int bar_v_limit = 0x7f02001a;

		public static final int bar_v_limit_30px = 0x7f02001b;

		public static final int bg_black = 0x7f02001c;

		public static final int bg_cas = 0x7f02001d;

		public static final int cancel_ic = 0x7f02001e;

		public static final int cas_globe_bw = 0x7f02001f;

		public static final int cas_globe_cl = 0x7f020020;

		public static final int default_userpic_bg = 0x7f020021;

		public static final int extension_icon = 0x7f020022;

		public static final int header_details_view = 0x7f020023;

		public static final int headset_pro_cancel_icn = 0x7f020024;

		public static final int headset_pro_focus_xs_icn = 0x7f020025;

		public static final int headset_pro_ok_icn = 0x7f020026;

		public static final int hostapp_icon48px = 0x7f020027;

		public static final int ic1 = 0x7f020028;

		public static final int ic2 = 0x7f020029;

		public static final int ic3 = 0x7f02002a;

		public static final int icn_30x30_message_notification = 0x7f02002b;

		public static final int icon_cas_gw = 0x7f02002c;

		public static final int icon_cas_gw_36px = 0x7f02002d;

		public static final int icon_extension32px = 0x7f02002e;

		public static final int icon_extension36px = 0x7f02002f;

		public static final int icon_extension_48 = 0x7f020030;

		public static final int off_bt = 0x7f020031;

		public static final int on_bt = 0x7f020032;

		public static final int refresh = 0x7f020033;

		public static final int text_bg = 0x7f020034;

		public static final int widget_frame = 0x7f020035;

	}

	public static final class id {
		public static final int ImageView01 = 0x7f0a0006;

		public static final int ImageView02 = 0x7f0a0004;

		public static final int ImageView03 = 0x7f0a0005;

		public static final int TextView01 = 0x7f0a0046;

		public static final int bar1 = 0x7f0a0024;

		public static final int bar2 = 0x7f0a0026;

		public static final int bar3 = 0x7f0a0025;

		public static final int bar4 = 0x7f0a0027;

		public static final int bar5 = 0x7f0a0028;

		public static final int bar6 = 0x7f0a0029;

		public static final int bar_fullv = 0x7f0a0059;

		public static final int bt_cancelsignin = 0x7f0a0055;

		public static final int bt_signin = 0x7f0a0054;

		public static final int cancelappscreen = 0x7f0a0000;

		public static final int content_container = 0x7f0a000c;

		public static final int divider2 = 0x7f0a0022;

		public static final int header = 0x7f0a0007;

		public static final int img_switch1 = 0x7f0a001d;

		public static final int img_switch2 = 0x7f0a001c;

		public static final int imglock_bw = 0x7f0a005a;

		public static final int imglock_cl = 0x7f0a0017;

		public static final int line1 = 0x7f0a0037;

		public static final int line2 = 0x7f0a003c;

		public static final int listViewDetails = 0x7f0a0009;

		public static final int lockscreen_bw = 0x7f0a0056;

		public static final int lockscreen_cl = 0x7f0a0016;

		public static final int myimage = 0x7f0a0008;

		public static final int notification_bar_img = 0x7f0a0032;

		public static final int notification_bar_txt = 0x7f0a0031;

		public static final int password = 0x7f0a0052;

		public static final int row1 = 0x7f0a0014;

		public static final int row2 = 0x7f0a0015;

		public static final int rows1 = 0x7f0a0013;

		public static final int server_host = 0x7f0a0053;

		public static final int smart_watch_notification_widget_background = 0x7f0a0047;

		public static final int smart_watch_notification_widget_text_background = 0x7f0a0048;

		public static final int smart_watch_notification_widget_text_name = 0x7f0a004b;

		public static final int smart_watch_notification_widget_text_time = 0x7f0a0049;

		public static final int smart_watch_notification_widget_text_title = 0x7f0a004a;

		public static final int smart_watch_widget_custom_image = 0x7f0a004c;

		public static final int smart_watch_widget_custom_text_view = 0x7f0a004d;

		public static final int smart_watch_widget_event_counter_badge = 0x7f0a004f;

		public static final int smart_watch_widget_event_counter_text = 0x7f0a0050;

		public static final int smart_watch_widget_icon = 0x7f0a004e;

		public static final int t_gallery = 0x7f0a0023;

		public static final int termin1 = 0x7f0a003d;

		public static final int termin2 = 0x7f0a0038;

		public static final int terminState = 0x7f0a002d;

		public static final int terminState_black = 0x7f0a002f;

		public static final int terminState_white = 0x7f0a0030;

		public static final int termin_1 = 0x7f0a003a;

		public static final int termtime_1 = 0x7f0a0039;

		public static final int termtime_2 = 0x7f0a003b;

		public static final int termtime__1 = 0x7f0a0041;

		public static final int thumbnail = 0x7f0a000f;

		public static final int timeLeft1_black = 0x7f0a001f;

		public static final int timeLeft1_white = 0x7f0a002a;

		public static final int timeLeft2_black = 0x7f0a0021;

		public static final int timeLeft2_white = 0x7f0a002b;

		public static final int timecounter2 = 0x7f0a003e;

		public static final int today1 = 0x7f0a0036;

		public static final int todayClock1 = 0x7f0a0034;

		public static final int todayClock2 = 0x7f0a0040;

		public static final int todayClock_hour = 0x7f0a001e;

		public static final int todayClock_minutes = 0x7f0a0020;

		public static final int todayDate1 = 0x7f0a0035;

		public static final int txt10 = 0x7f0a0044;

		public static final int txt15 = 0x7f0a0045;

		public static final int txt20 = 0x7f0a0043;

		public static final int txt30 = 0x7f0a0042;

		public static final int txtDelApp = 0x7f0a0002;

		public static final int txtDelTN = 0x7f0a0003;

		public static final int txtMIN = 0x7f0a003f;

		public static final int txtMIN_black = 0x7f0a002c;

		public static final int txtMIN_white = 0x7f0a002e;

		public static final int txt_clock_cl = 0x7f0a0019;

		public static final int txt_lock_bw = 0x7f0a0057;

		public static final int txt_name = 0x7f0a000a;

		public static final int txt_switch1 = 0x7f0a001a;

		public static final int txt_switch2 = 0x7f0a001b;

		public static final int txt_time = 0x7f0a000b;

		public static final int txt_title = 0x7f0a0001;

		public static final int txt_title1 = 0x7f0a000e;

		public static final int txt_title1_value = 0x7f0a000d;

		public static final int txt_title2 = 0x7f0a0010;

		public static final int txt_title2_value = 0x7f0a0011;

		public static final int txt_title3_value = 0x7f0a0012;

		public static final int txtcas_bw = 0x7f0a0060;

		public static final int txtcas_cl = 0x7f0a0018;

		public static final int username = 0x7f0a0051;

		public static final int vbar1 = 0x7f0a005f;

		public static final int vbar2 = 0x7f0a005e;

		public static final int vbar3 = 0x7f0a005d;

		public static final int vbar4 = 0x7f0a005c;

		public static final int vbar5 = 0x7f0a005b;

		public static final int vbar6 = 0x7f0a0058;

		public static final int watchfacescreen = 0x7f0a0033;

	}

	public static final class layout {
		public static final int cancel_appointment = 0x7f030000;

		public static final int confirm_cancel = 0x7f030001;

		public static final int confirm_message = 0x7f030002;

		public static final int confirm_partdelete = 0x7f030003;

		public static final int details_appointment = 0x7f030004;

		public static final int item_gallery_watchface = 0x7f030005;

		public static final int item_list_details = 0x7f030006;

		public static final int lockscreen_cl = 0x7f030007;

		public static final int mainscreen = 0x7f030008;

		public static final int mainscreen1_old = 0x7f030009;

		public static final int mainscreen2_old = 0x7f03000a;

		public static final int postpone_appointment = 0x7f03000b;

		public static final int smart_watch_notification_widget = 0x7f03000c;

		public static final int smart_watch_widget = 0x7f03000d;

		public static final int user_login = 0x7f03000e;

		public static final int watchface_bw = 0x7f03000f;

	}

	public static final class attr {

	}

	public static final class array {
		public static final int autostart_intervall = 0x7f080006;

		public static final int autostart_intervall_values = 0x7f080007;

		public static final int datasync_intervall = 0x7f080008;

		public static final int datasync_intervall_values = 0x7f080009;

		public static final int empty_array = 0x7f080002;

		public static final int notification_trigger = 0x7f080004;

		public static final int notification_trigger_values = 0x7f080005;

		public static final int vibration_pattern = 0x7f080000;

		public static final int vibration_pattern_values = 0x7f080001;

		public static final int week_days = 0x7f080003;
	}

	public static final class style {
		public static final int ExtensionLightTheme = 0x7f090000;

	}

	public static final class xml {
		public static final int preference_control = 0x7f040000;
	}
}
