/*
 * Builds push tag key arrays whose key names depend on whether OSUtils reports a Flyme ROM;
 * lastDigit takes a single trailing character.
 */
package com.meltezo.xinwenzhuan.utils;

import android.text.TextUtils;

import com.meltezo.pushsdk.core.util.OSUtils;
import com.galriria.base.config.ChannelConstants;

public class PushParams {
	public static String[] buildTailKeys(String rid, boolean restrict) {
		boolean flyme = OSUtils.getRomType() == OSUtils.ROM.Flyme;
		String AREA = flyme ? "tailNo_" : "ANDROID_userIdTailNumber_";
		boolean limit = restrict;
		String LIMIT_AREA = flyme ? "limitArea" : "ANDROID_restrictedRegion";
		String NOT_LIMIT_AREA = OSUtils.getRomType() == OSUtils.ROM.Flyme ? "unlimitArea" : "ANDROID_notRestrictedRegion";
		String lastKey = limit ? LIMIT_AREA : NOT_LIMIT_AREA;
		String tmKey = "3.5.5.5";
		return new String[]{AREA + rid, lastKey, tmKey, ChannelConstants.channel};
	}

	/**
	 * Returns both region keys, unrestricted first, and no channel.
	 */
	public static String[] buildTailKeysSwapped(String rid) {
		boolean flyme = OSUtils.getRomType() == OSUtils.ROM.Flyme;
		String AREA = flyme ? "tailNo_" : "ANDROID_userIdTailNumber_";
		String LIMIT_AREA = flyme ? "limitArea" : "ANDROID_restrictedRegion";
		String NOT_LIMIT_AREA = OSUtils.getRomType() == OSUtils.ROM.Flyme ? "unlimitArea" : "ANDROID_notRestrictedRegion";
		String tmKey = "3.5.5.5";
		return new String[]{AREA + rid, NOT_LIMIT_AREA, LIMIT_AREA, tmKey};
	}

	/**
	 * Null or empty gives ""; "12345" gives "5".
	 */
	public static String lastDigit(String rid) {
		if (TextUtils.isEmpty(rid)) {
			return "";
		} else {
			return String.valueOf(rid.charAt(rid.length() - 1));
		}
	}
}
