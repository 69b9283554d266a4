package com.example.autosms;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int md_background = 2131034806;

    public static int md_on_primary = 2131034807;

    public static int md_on_primary_container = 2131034808;

    public static int md_on_secondary = 2131034809;

    public static int md_on_secondary_container = 2131034810;

    public static int md_on_surface = 2131034811;

    public static int md_on_surface_variant = 2131034812;

    public static int md_outline = 2131034813;

    public static int md_primary = 2131034814;

    public static int md_primary_container = 2131034815;

    public static int md_secondary = 2131034816;

    public static int md_secondary_container = 2131034817;

    public static int md_surface = 2131034818;

    public static int md_surface_variant = 2131034819;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_launcher = 2131165328;
  }

  public static final class id {
    private id() {}

    public static int grantButton = 2131230899;

    public static int settingsButton = 2131231076;

    public static int statusText = 2131231105;
  }

  public static final class layout {
    private layout() {}

    public static int activity_main = 2131427356;
  }

  public static final class string {
    private string() {}

    public static int action_close = 2131623963;

    public static int action_grant_permissions = 2131623964;

    public static int action_settings = 2131623965;

    public static int app_name = 2131623967;

    public static int status_permissions_needed = 2131624106;

    public static int status_ready = 2131624107;

    public static int update_default_notes = 2131624108;

    public static int update_downloading = 2131624109;

    public static int update_failed = 2131624110;

    public static int update_install_failed = 2131624111;

    public static int update_need_permission = 2131624112;

    public static int update_now = 2131624113;

    public static int update_quit = 2131624114;

    public static int update_title = 2131624115;
  }

  public static final class style {
    private style() {}

    public static int Theme_AutoSMS = 2131690017;
  }

  public static final class xml {
    private xml() {}

    public static int file_paths = 2131820544;
  }
}
