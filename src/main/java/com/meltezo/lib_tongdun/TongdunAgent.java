/*
 * Thin static wrapper over FMAgent: initAgent starts it in sandbox or production depending on a
 * debug flag and only prints any FMException, and getBlackBox returns the string from
 * FMAgent.onEvent.
 */
package com.meltezo.lib_tongdun;

import android.content.Context;

import cn.tongdun.android.shell.FMAgent;
import cn.tongdun.android.shell.exception.FMException;

public class TongdunAgent {

  public static void initAgent(Context context, boolean isDebug) {
    try {
      FMAgent.init(context, isDebug ?
          FMAgent.ENV_SANDBOX :
          FMAgent.ENV_PRODUCTION);
    } catch (FMException e) {
      e.printStackTrace();
    }
  }

  public static String getBlackBox(Context context) {
    return FMAgent.onEvent(context);
  }
}
