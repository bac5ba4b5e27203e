package com.norvabex;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static final int seed = 2131034846;

    public static final int status_off = 2131034847;

    public static final int status_on = 2131034848;
  }

  public static final class drawable {
    private drawable() {}

    public static final int ic_back = 2131165319;

    public static final int ic_notification = 2131165336;

    public static final int ic_play = 2131165337;

    public static final int ic_status_off = 2131165339;

    public static final int ic_status_on = 2131165340;

    public static final int ic_stop = 2131165341;
  }

  public static final class id {
    private id() {}

    public static final int action_about = 2131230771;

    public static final int action_check_updates = 2131230779;

    public static final int action_settings = 2131230789;

    public static final int btnAddUser = 2131230821;

    public static final int btnCancel = 2131230822;

    public static final int btnCheckUpdates = 2131230823;

    public static final int btnCopyUrl = 2131230824;

    public static final int btnDelete = 2131230825;

    public static final int btnEdit = 2131230826;

    public static final int btnOpenBrowser = 2131230827;

    public static final int btnRegenCert = 2131230828;

    public static final int btnSave = 2131230829;

    public static final int btnSaveNetwork = 2131230830;

    public static final int btnShareUrl = 2131230831;

    public static final int btnToggle = 2131230832;

    public static final int etNetworkInterface = 2131230914;

    public static final int etPassword = 2131230915;

    public static final int etPort = 2131230916;

    public static final int etServerRoot = 2131230917;

    public static final int etUpdateChannel = 2131230918;

    public static final int etUsername = 2131230919;

    public static final int rvUsers = 2131231097;

    public static final int statusIndicator = 2131231168;

    public static final int switchAdmin = 2131231174;

    public static final int switchAuth = 2131231175;

    public static final int switchList = 2131231176;

    public static final int switchRead = 2131231177;

    public static final int switchSsl = 2131231178;

    public static final int switchWrite = 2131231179;

    public static final int tilInterface = 2131231210;

    public static final int tilPassword = 2131231211;

    public static final int tilPort = 2131231212;

    public static final int tilUsername = 2131231213;

    public static final int toolbar = 2131231219;

    public static final int tvAboutContent = 2131231231;

    public static final int tvChangelog = 2131231232;

    public static final int tvPerms = 2131231233;

    public static final int tvRole = 2131231234;

    public static final int tvStatus = 2131231235;

    public static final int tvTitle = 2131231236;

    public static final int tvUpdateDate = 2131231237;

    public static final int tvUpdateStatus = 2131231238;

    public static final int tvUpdateVersion = 2131231239;

    public static final int tvUrl = 2131231240;

    public static final int tvUsername = 2131231241;

    public static final int tvVersion = 2131231242;

    public static final int updateProgress = 2131231247;
  }

  public static final class layout {
    private layout() {}

    public static final int activity_about = 2131427356;

    public static final int activity_main = 2131427357;

    public static final int activity_settings = 2131427358;

    public static final int dialog_update = 2131427375;

    public static final int dialog_user_edit = 2131427376;

    public static final int item_user = 2131427379;
  }

  public static final class menu {
    private menu() {}

    public static final int main_menu = 2131558400;
  }

  public static final class mipmap {
    private mipmap() {}

    public static final int ic_launcher = 2131623936;

    public static final int ic_launcher_round = 2131623937;
  }

  public static final class string {
    private string() {}

    public static final int about_load_error = 2131755035;

    public static final int about_version = 2131755036;

    public static final int action_start = 2131755037;

    public static final int action_stop = 2131755038;

    public static final int app_name = 2131755040;

    public static final int btn_add_user = 2131755048;

    public static final int btn_copy_url = 2131755049;

    public static final int btn_edit = 2131755050;

    public static final int btn_open_browser = 2131755051;

    public static final int btn_regen_cert = 2131755052;

    public static final int btn_save = 2131755053;

    public static final int btn_share_url = 2131755054;

    public static final int cert_regenerated = 2131755062;

    public static final int copied = 2131755067;

    public static final int delete = 2131755068;

    public static final int delete_user_msg = 2131755069;

    public static final int delete_user_title = 2131755070;

    public static final int error_empty_password = 2131755072;

    public static final int error_empty_username = 2131755073;

    public static final int error_invalid_port = 2131755075;

    public static final int hint_interface = 2131755080;

    public static final int hint_password = 2131755081;

    public static final int hint_password_edit = 2131755082;

    public static final int hint_port = 2131755083;

    public static final int hint_server_root = 2131755084;

    public static final int hint_update_channel = 2131755085;

    public static final int hint_username = 2131755086;

    public static final int menu_about = 2131755126;

    public static final int menu_check_updates = 2131755127;

    public static final int menu_settings = 2131755128;

    public static final int notif_channel_desc = 2131755191;

    public static final int notif_channel_name = 2131755192;

    public static final int notif_title = 2131755193;

    public static final int perm_files_grant = 2131755199;

    public static final int perm_files_msg = 2131755200;

    public static final int perm_files_title = 2131755201;

    public static final int regen_cert_msg = 2131755202;

    public static final int regen_cert_title = 2131755203;

    public static final int regenerate = 2131755204;

    public static final int saved = 2131755205;

    public static final int section_network = 2131755210;

    public static final int section_server = 2131755211;

    public static final int section_users = 2131755212;

    public static final int share_message_header = 2131755213;

    public static final int share_subject = 2131755214;

    public static final int status_running = 2131755218;

    public static final int status_stopped = 2131755219;

    public static final int switch_auth = 2131755220;

    public static final int switch_can_list = 2131755221;

    public static final int switch_can_read = 2131755222;

    public static final int switch_can_write = 2131755223;

    public static final int switch_is_admin = 2131755224;

    public static final int switch_ssl = 2131755225;

    public static final int title_about = 2131755226;

    public static final int title_add_user = 2131755227;

    public static final int title_edit_user = 2131755228;

    public static final int title_settings = 2131755229;

    public static final int update_available = 2131755230;

    public static final int update_changelog_label = 2131755231;

    public static final int update_check_now = 2131755232;

    public static final int update_checking = 2131755233;

    public static final int update_downloading = 2131755234;

    public static final int update_downloading_pct = 2131755235;

    public static final int update_error = 2131755236;

    public static final int update_install = 2131755237;

    public static final int update_later = 2131755238;

    public static final int update_up_to_date = 2131755239;

    public static final int update_version = 2131755240;
  }

  public static final class style {
    private style() {}

    public static final int Theme_NORVABEX = 2131821058;
  }

  public static final class xml {
    private xml() {}

    public static final int file_paths = 2131951616;
  }
}
