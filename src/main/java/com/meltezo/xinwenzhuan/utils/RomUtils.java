/*
 * Identifies the device ROM by reading /system/build.prop once, when the class is first
 * initialized, and checking vendor-specific keys in a fixed order where the first matching branch
 * wins. Where a version property is present, its version name and leading number are stored on the
 * enum constant itself. The RomType.MIUI branch also queries a system content provider for a
 * device token and keeps it in deviceToken.
 */
package com.meltezo.xinwenzhuan.utils;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.meltezo.xinwenzhuan.application.App;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class RomUtils {

	/**
	 * Within this class it is assigned only in the RomType.MIUI branch of detection; the local of
	 * the same name in fetchMiuiDeviceToken does not touch it, so on other ROMs this class leaves
	 * it null.
	 */
	public static String deviceToken;

	/**
	 * Constants are singletons, so the version values set here are global state shared by every
	 * caller of getRomType.
	 */
	public enum RomType {
		MIUI,
		Flyme,
		EMUI,
		ColorOS,
		FuntouchOS,
		SmartisanOS,
		EUI,
		Sense,
		AmigoOS,
		_360OS,
		NubiaUI,
		H2OS,
		YunOS,
		YuLong,
		SamSung,
		Sony,
		Lenovo,
		LG,
		Google,
		Other;

		private String versionName;
		/**
		 * -1 marks that no leading version number was parsed.
		 */
		private int versionCode = -1;

		void setVersionName(String versionName) {
			this.versionName = versionName;
		}

		void setVersionCode(int versionCode) {
			this.versionCode = versionCode;
		}

		public String getVersionName() {
			return versionName;
		}
	}

	/**
	 * Detection runs during class initialization. deviceToken has no initializer, so the value
	 * detection writes is not overwritten afterwards. Because a RomType.MIUI device calls
	 * fetchMiuiDeviceToken here, App.instance() must already be usable when this class is first
	 * touched.
	 */
	private static final RomType romType = detectRomType();

	public static RomType getRomType() {
		return romType;
	}

	private static RomType detectRomType() {
		RomType type = RomType.Other;
		Properties properties = new Properties();
		FileInputStream fileInputStream = null;
		try {
			// Environment.getRootDirectory() is the /system directory; if the file can't be opened
			// or read, type stays Other.
			fileInputStream = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
			properties.load(fileInputStream);

			// Order matters: a file holding both a ro.miui key and ro.build.version.emui reports
			// RomType.MIUI.
			if (properties.containsKey("ro.miui.ui.version.name") || properties.containsKey("ro.miui.ui.version.code")) {//小米
				type = RomType.MIUI;
				if (properties.containsKey("ro.miui.ui.version.name")) {
					String MIUI_VERSION_NAME_REGEX = "[Vv]\\d+";
					String value = properties.getProperty("ro.miui.ui.version.name");
					if (!TextUtils.isEmpty(value) && value.matches(MIUI_VERSION_NAME_REGEX)) {
						try {
							// "V12" matches, and split("[Vv]") gives ["", "12"], so versionCode is
							// 12; "V12.5" fails the regex and leaves -1.
							int versionCode = Integer.parseInt(value.split("[Vv]")[1]);
							type.setVersionCode(versionCode);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				if (properties.containsKey("ro.build.version.incremental")) {
					// Only digit-and-dot values are kept, e.g. "9.3.25"; a value with letters
					// leaves versionName null.
					String MIUI_VERSION_NAME_REGEX = "[\\d.]+";
					String value = properties.getProperty("ro.build.version.incremental");
					if (!TextUtils.isEmpty(value) && value.matches(MIUI_VERSION_NAME_REGEX)) {
						type.setVersionName(value);
					}
				}
				deviceToken = fetchMiuiDeviceToken();

			} else if (properties.containsKey("ro.build.version.emui") || properties.containsKey("ro.build.hw_emui_api_level") || properties.containsKey("ro.confg.hw_systemversion")) {//华为
				type = RomType.EMUI;
				if (properties.containsKey("ro.build.version.emui")) {
					String value = properties.getProperty("ro.build.version.emui");
					Pattern EMUI_VERSION_NAME_PATTERN = Pattern.compile("EmotionUI_([\\d.]+)");
					Matcher matcher = EMUI_VERSION_NAME_PATTERN.matcher(value);
					// "EmotionUI_9.1.0" yields versionName "9.1.0" and versionCode 9. If the
					// captured group is only dots, split returns an empty array, and the exception
					// is caught after versionName was already set.
					if (!TextUtils.isEmpty(value) && matcher.find()) {
						try {
							String versionName = matcher.group(1);
							type.setVersionName(versionName);
							int versionCode = Integer.parseInt(versionName.split("\\.")[0]);
							type.setVersionCode(versionCode);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} else if (properties.containsKey("ro.meizu.setupwizard.flyme") || properties.containsKey("ro.flyme.published")) {//魅族
				type = RomType.Flyme;
				if (properties.containsKey("ro.build.display.id")) {
					String value = properties.getProperty("ro.build.display.id");
					Pattern FLYME_VERSION_NAME_PATTERN = Pattern.compile("Flyme[^\\d]*([\\d.]+)[^\\d]*");
					Matcher matcher = FLYME_VERSION_NAME_PATTERN.matcher(value);
					if (!TextUtils.isEmpty(value) && matcher.find()) {
						try {
							String versionName = matcher.group(1);
							type.setVersionName(versionName);
							int versionCode = Integer.parseInt(versionName.split("\\.")[0]);
							type.setVersionCode(versionCode);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} else if (properties.containsKey("ro.oppo.theme.version") || properties.containsKey("ro.oppo.version") || properties.containsKey("ro.rom.different.version")) {//OPPO
				type = RomType.ColorOS;
				if (properties.containsKey("ro.rom.different.version")) {
					String value = properties.getProperty("ro.rom.different.version");
					// "ColorOS7.1" yields "7.1" and versionCode 7; the digits must follow the word
					// directly.
					Pattern COLOROS_VERSION_NAME_PATTERN = Pattern.compile("ColorOS([\\d.]+)");
					Matcher matcher = COLOROS_VERSION_NAME_PATTERN.matcher(value);
					if (!TextUtils.isEmpty(value) && matcher.find()) {
						try {
							String versionName = matcher.group(1);
							type.setVersionName(versionName);
							int versionCode = Integer.parseInt(versionName.split("\\.")[0]);
							type.setVersionCode(versionCode);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} else if (properties.containsKey("ro.vivo.os.name") || properties.containsKey("ro.vivo.os.version") || properties.containsKey("ro.vivo.os.build.display.id")) {//vivo
				type = RomType.FuntouchOS;
				if (properties.containsKey("ro.vivo.os.version")) {
					String value = properties.getProperty("ro.vivo.os.version");
					String VERSION_NAME_REGEX = "[\\d.]+";
					// The whole value must be digits and dots, e.g. "3.0" gives versionCode 3.
					// ".5" sets versionName, but parseInt("") throws and is caught, so versionCode
					// stays -1.
					if (!TextUtils.isEmpty(value) && value.matches(VERSION_NAME_REGEX)) {
						try {
							type.setVersionName(value);
							int versionCode = Integer.parseInt(value.split("\\.")[0]);
							type.setVersionCode(versionCode);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} else if (properties.containsKey("ro.letv.release.version") || properties.containsKey("ro.product.letv_name") || properties.containsKey("ro.product.letv_model")) {//乐视
				type = RomType.EUI;
				if (properties.containsKey("ro.letv.release.version")) {
					String value = properties.getProperty("ro.letv.release.version");
					// The first run of digits and dots wins, e.g. "5.9.023S" gives "5.9.023" and
					// versionCode 5.
					Pattern EUI_VERSION_NAME_PATTERN = Pattern.compile("([\\d.]+)[^\\d]*");
					Matcher matcher = EUI_VERSION_NAME_PATTERN.matcher(value);
					if (!TextUtils.isEmpty(value) && matcher.find()) {
						try {
							String versionName = matcher.group(1);
							type.setVersionName(versionName);
							int versionCode = Integer.parseInt(versionName.split("\\.")[0]);
							type.setVersionCode(versionCode);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} else if (properties.containsKey("ro.gn.gnromvernumber") || properties.containsKey("ro.gn.amigo.systemui.support")) {//金立
				type = RomType.AmigoOS;
				if (properties.containsKey("ro.build.display.id")) {
					String value = properties.getProperty("ro.build.display.id");
					// The match is case-sensitive, lowercase "amigo"; "amigo3.5.1" gives
					// versionCode 3.
					Pattern AMIGOOS_VERSION_NAME_PATTERN = Pattern.compile("amigo([\\d.]+)[a-zA-Z]*");
					Matcher matcher = AMIGOOS_VERSION_NAME_PATTERN.matcher(value);
					if (!TextUtils.isEmpty(value) && matcher.find()) {
						try {
							String versionName = matcher.group(1);
							type.setVersionName(versionName);
							int versionCode = Integer.parseInt(versionName.split("\\.")[0]);
							type.setVersionCode(versionCode);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} else if (properties.containsKey("ro.sony.irremote.protocol_type") || properties.containsKey("ro.sony.fota.encrypteddata")) {//索尼
				// These branches set only the type; versionName stays null and versionCode stays
				// -1.
				type = RomType.Sony;
			} else if (properties.containsKey("ro.yulong.version.release") || properties.containsKey("ro.yulong.version.tag")) {//酷派
				type = RomType.YuLong;
			} else if (properties.containsKey("htc.build.stage") || properties.containsKey("ro.htc.bluetooth.sap")) {//HTC
				type = RomType.Sense;
			} else if (properties.containsKey("ro.lge.swversion") || properties.containsKey("ro.lge.swversion_short") || properties.containsKey("ro.lge.factoryversion")) {//LG
				type = RomType.LG;
			} else if (properties.containsKey("ro.lenovo.device") || properties.containsKey("ro.lenovo.platform") || properties.containsKey("ro.lenovo.adb")) {//联想
				type = RomType.Lenovo;
			} else if (properties.containsKey("ro.build.display.id")) {
				String value = properties.getProperty("ro.build.display.id");
				if (!TextUtils.isEmpty(value)) {
					if (value.contains("Flyme")) {
						type = RomType.Flyme;
					} else if (value.contains("amigo")) {
						type = RomType.AmigoOS;
					}
				}
			} else if (properties.containsKey("ro.build.version.base_os")) {
				String value = properties.getProperty("ro.build.version.base_os");
				if (!TextUtils.isEmpty(value)) {
					if (value.contains("OPPOAD")) {
						type = RomType.ColorOS;
					} else if (value.contains("samsung")) {
						type = RomType.SamSung;
					}
				}
			} else if (properties.containsKey("ro.com.google.clientidbase")) {//检测各大厂商的谷歌市场id
				String value = properties.getProperty("ro.com.google.clientidbase");
				// value can't be null here because containsKey succeeded and loaded properties are
				// strings; unlisted values leave Other.
				switch (value) {
					case "android-xiaomi":
						type = RomType.MIUI;
						break;
					case "android-oppo":
						type = RomType.ColorOS;
						break;
					case "android-vivo":
						type = RomType.FuntouchOS;
						break;
					case "android-samsung":
						type = RomType.SamSung;
						break;
					case "android-sonyericsson":
						type = RomType.Sony;
						break;
					case "android-coolpad":
						type = RomType.YuLong;
						break;
					case "android-htc-rev":
						type = RomType.Sense;
						break;
					case "android-lenovo":
						type = RomType.Lenovo;
						break;
					case "android-gionee":
						type = RomType.AmigoOS;
						break;
					default:
						break;
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including after an IOException.
			closeQuietly(fileInputStream);
		}
		return type;
	}

	/**
	 * Close failures are printed, not rethrown, so they never replace the method's result.
	 */
	private static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns "" below API 17, when the provider is absent or returns null, or when anything
	 * inside the try throws, such as a missing or malformed JSON string.
	 */
	public static String fetchMiuiDeviceToken() {
		String deviceToken = "";
		// ContentProviderClient.call is available from API 17.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			final ContentResolver resolver = App.instance().getContentResolver();
			try {
				ContentProviderClient miuiProvider = resolver.acquireContentProviderClient(Uri.parse("content://com.miui.analytics.server.AnalyticsProvider"));
				if (miuiProvider != null) {
					try {
						Bundle result = miuiProvider.call("getDeviceValidationToken", "", new Bundle());
						if (result != null) {
							String response = result.getString("device_token_json");
							JSONObject tokenJSON = new JSONObject(response);
							deviceToken = tokenJSON.getString("token");
						}
					} finally {
						// close() exists from API 24 and older releases need release(). The
						// finally frees the client even when parsing throws.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							miuiProvider.close();
						} else {
							miuiProvider.release();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return deviceToken;
	}

}
