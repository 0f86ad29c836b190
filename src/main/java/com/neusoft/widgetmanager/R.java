package com.neusoft.widgetmanager;

public final class R {
    public static final class anim {
        public static final int cycle_7=0x7f040000;
        public static final int progressbar=0x7f040001;
        public static final int push_left_in=0x7f040002;
        public static final int push_left_out=0x7f040003;
        public static final int push_right_in=0x7f040004;
        public static final int push_right_out=0x7f040005;
        public static final int shake=0x7f040006;
        public static final int slide_left_in=0x7f040007;
        public static final int slide_left_out=0x7f040008;
        public static final int slide_right_in=0x7f040009;
        public static final int slide_right_out=0x7f04000a;
    }
    public static final class array {
        public static final int command_dialog=0x7f050000;
        public static final int installsuccess=0x7f050001;
        public static final int uninstallsuccess=0x7f050002;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int textColor=0x7f090000;
    }
    public static final class dimen {
        public static final int flipper_height=0x7f060002;
        public static final int webviewlayout_height=0x7f060001;
        public static final int webviewlayout_width=0x7f060000;
    }
    public static final class drawable {
        public static final int asd=0x7f020000;
        public static final int bg114=0x7f020001;
        public static final int bg14=0x7f020002;
        public static final int bg4=0x7f020003;
        public static final int email=0x7f020004;
        public static final int icon=0x7f020005;
        public static final int info=0x7f020006;
        public static final int manager_bg=0x7f020007;
        public static final int manager_dock_bg=0x7f020008;
        public static final int pagesign_off=0x7f020009;
        public static final int pagesign_on=0x7f02000a;
        public static final int pressed=0x7f02000b;
        public static final int progress_bar_01=0x7f02000c;
        public static final int progress_bar_02=0x7f02000d;
        public static final int progress_bar_03=0x7f02000e;
        public static final int progress_bar_04=0x7f02000f;
        public static final int progress_round=0x7f020010;
        public static final int returntip=0x7f020011;
    }
    public static final class id {
        public static final int AbsoluteLayout01=0x7f0b0000;
        public static final int Button01=0x7f0b0013;
        public static final int Button02=0x7f0b0015;
        public static final int Buttonclean=0x7f0b0014;
        public static final int GestureOverlayView01=0x7f0b0012;
        public static final int ItemImage=0x7f0b0001;
        public static final int ItemText=0x7f0b0017;
        public static final int ItemText01=0x7f0b0016;
        public static final int details=0x7f0b0003;
        public static final int exit=0x7f0b000e;
        public static final int exit_widget_tip1=0x7f0b001f;
        public static final int install=0x7f0b000c;
        public static final int manager_data=0x7f0b0018;
        public static final int menuabout=0x7f0b000a;
        public static final int menuexit=0x7f0b0009;
        public static final int menulayout=0x7f0b0005;
        public static final int menusort=0x7f0b0007;
        public static final int menuuninstall=0x7f0b0008;
        public static final int menuupdate=0x7f0b0006;
        public static final int pageId=0x7f0b0019;
        public static final int pagesign1=0x7f0b001a;
        public static final int pagesign2=0x7f0b001b;
        public static final int pagesign3=0x7f0b001c;
        public static final int pagesign4=0x7f0b001d;
        public static final int pagesignLayout=0x7f0b0004;
        public static final int relativeLayout=0x7f0b0002;
        public static final int return_button=0x7f0b0020;
        public static final int rocket_image=0x7f0b001e;
        public static final int sort=0x7f0b000b;
        public static final int text1=0x7f0b000f;
        public static final int unstall=0x7f0b000d;
        public static final int videoplayAbsoluteLayout=0x7f0b0010;
        public static final int webview=0x7f0b0021;
        public static final int webview01=0x7f0b0011;
    }
    public static final class layout {
        public static final int absolutelayout=0x7f030000;
        public static final int activity_animation=0x7f030001;
        public static final int context_menu=0x7f030002;
        public static final int dialog=0x7f030003;
        public static final int directory_list=0x7f030004;
        public static final int file_row=0x7f030005;
        public static final int handwrite=0x7f030006;
        public static final int handwrite_tt=0x7f030007;
        public static final int main=0x7f030008;
        public static final int manager_bg=0x7f030009;
        public static final int manager_datagridview=0x7f03000a;
        public static final int manager_doc=0x7f03000b;
        public static final int manager_page=0x7f03000c;
        public static final int pagesign_layout=0x7f03000d;
        public static final int progress=0x7f03000e;
        public static final int progressbar=0x7f03000f;
        public static final int tipmessage=0x7f030010;
        public static final int webview_layout=0x7f030011;
        public static final int webwidgetview=0x7f030012;
    }
    public static final class menu {
        public static final int menu=0x7f0a0000;
    }
    public static final class string {
        public static final int Uninstall_is_or_not=0x7f070040;
        public static final int Uninstall_is_or_not_no=0x7f070042;
        public static final int Uninstall_is_or_not_yes=0x7f070041;
        public static final int about_widget=0x7f070045;
        public static final int alert_dialog_about=0x7f07000e;
        public static final int alert_dialog_cancel=0x7f070008;
        public static final int alert_dialog_exit=0x7f07000d;
        public static final int alert_dialog_hide=0x7f070006;
        public static final int alert_dialog_install=0x7f07000b;
        public static final int alert_dialog_ok=0x7f070005;
        public static final int alert_dialog_something=0x7f070007;
        public static final int alert_dialog_sort=0x7f070009;
        public static final int alert_dialog_uninstall=0x7f07000a;
        public static final int alert_dialog_update=0x7f07000c;
        public static final int app_name=0x7f070001;
        public static final int button_cancel=0x7f070004;
        public static final int button_clean=0x7f070003;
        public static final int button_done=0x7f070002;
        public static final int download_percent=0x7f070044;
        public static final int engine_update_dialog_body=0x7f070030;
        public static final int engine_update_dialog_title=0x7f07002f;
        public static final int engine_update_setting_body=0x7f070032;
        public static final int engine_update_setting_title=0x7f070031;
        public static final int exists_widget=0x7f070015;
        public static final int exit_widget_run=0x7f07003d;
        public static final int exit_widget_tip1=0x7f070049;
        public static final int exit_widget_tip2=0x7f07004a;
        public static final int fail=0x7f070025;
        public static final int filebrower=0x7f070014;
        public static final int has_installation=0x7f07001a;
        public static final int has_installation_body=0x7f07001b;
        public static final int hello=0x7f070000;
        public static final int install_error=0x7f07002d;
        public static final int installed=0x7f070010;
        public static final int installed_ok=0x7f070011;
        public static final int is_Time_To_Update_Engine=0x7f070033;
        public static final int launch_widget_toomuch=0x7f07003c;
        public static final int lock_manager_body=0x7f07003a;
        public static final int lock_manager_ok=0x7f07003b;
        public static final int lock_manager_title=0x7f070039;
        public static final int lowmenory_message=0x7f07002b;
        public static final int mobile_angine_update_no_spaces=0x7f070038;
        public static final int mobile_no_spaces=0x7f070037;
        public static final int no=0x7f07003e;
        public static final int no_about_widget_Message=0x7f070046;
        public static final int no_cover=0x7f07001d;
        public static final int no_files=0x7f070012;
        public static final int not_exists_widget=0x7f070016;
        public static final int open_file_error_key=0x7f070047;
        public static final int processTitle=0x7f07001e;
        public static final int processTitleupdate=0x7f07001f;
        public static final int remote_client_error_message=0x7f070023;
        public static final int remote_exists_widget=0x7f070018;
        public static final int remote_install_now_widget=0x7f070019;
        public static final int remote_install_widget=0x7f070017;
        public static final int remote_parse_error_key=0x7f070035;
        public static final int remote_update_error_message=0x7f070024;
        public static final int remote_updating=0x7f070036;
        public static final int sdcard_engine_failure=0x7f070048;
        public static final int sdcard_on_found=0x7f07004b;
        public static final int sdcard_unmounted=0x7f070043;
        public static final int size=0x7f070029;
        public static final int size_message=0x7f07002a;
        public static final int start_before_update_error=0x7f070034;
        public static final int success=0x7f070020;
        public static final int success_message=0x7f070021;
        public static final int success_uninstallation=0x7f070027;
        public static final int success_uninstallation_body=0x7f070028;
        public static final int system_error=0x7f07002c;
        public static final int to_top=0x7f070013;
        public static final int unstalling=0x7f07000f;
        public static final int update_success_message=0x7f070022;
        public static final int webview_error=0x7f07002e;
        public static final int wrong_widget=0x7f070026;
        public static final int yes=0x7f07003f;
        public static final int yes_cover=0x7f07001c;
    }
    public static final class style {
        public static final int menustyle=0x7f080000;
    }
}
