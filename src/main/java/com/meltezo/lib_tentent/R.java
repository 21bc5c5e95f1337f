package com.meltezo.lib_tentent;

/**
 * auto-generated file
 */

public final class R {

  public static final class string {
    private string() { }

    public static final int app_name = 2131689568;
  }

  public static final class mipmap {
    private mipmap() { }

    public static final int ic_launcher = 2131558570;
  }
}
