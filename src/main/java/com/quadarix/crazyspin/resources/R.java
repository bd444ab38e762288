package com.quadarix.crazyspin.resources;

public final class R {
  private R() {}

  public static final class drawable {
    public static final int notification_app_icon = 2131231256;

    public static final int notification_bg = 2131231257;

    public static final int notification_icon = 2131231263;

    private drawable() {}
  }

  public static final class string {
    public static final int facebook_app_id = 2131886325;

    public static final int facebook_client_token = 2131886326;

    public static final int fb_login_protocol_scheme = 2131886330;

    private string() {}
  }
}
