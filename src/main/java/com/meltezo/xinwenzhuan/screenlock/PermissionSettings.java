/*
 * Finds a settings screen where the user can grant this app autostart or background permissions.
 * findSettingsIntent walks the intent URI strings in order, fills in the app's uid where an entry
 * asks for it, parses each entry into an Intent, and returns the first one that resolves to an
 * exported activity, or null when none does. Vendor-specific screens come first and the generic
 * application-details screens last, so the fallbacks are tried only after every earlier entry
 * fails.
 */
package com.meltezo.xinwenzhuan.screenlock;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.net.URISyntaxException;
import java.util.List;

public class PermissionSettings {

    /*
     * 当需要添加新的跳转设置时，只需在此数组中添加即可
     */
    public static String[] settingsIntents = {
            // 小米
            "#Intent;action=miui.intent.action.APP_PERM_EDITOR;component=com.android.settings/com.miui.securitycenter.permission.AppPermissionsEditor;S.extra_package_uid=$uid@;end",
            "#Intent;action=android.intent.action.MAIN;component=com.miui.securitycenter/com.miui.permcenter.autostart.AutoStartManagementActivity;end",
            // 乐视
            "#Intent;action=android.intent.action.MAIN;component=com.letv.android.letvsafe/.AutobootManageActivity;end",
            "#Intent;action=android.intent.action.MAIN;component=com.letv.android.letvsafe/.BackgroundAppManageActivity;end",
            // vivo
            "#Intent;component=com.vivo.permissionmanager/.activity.SoftPermissionDetailActivity;S.packagename=com.xubai.taojinhao;S.title=淘金号;end",
            // 魅族
            "#Intent;action=com.meizu.safe.security.SHOW_APPSEC;S.packageName=com.xubai.taojinhao;end",
            // oppo
            "#Intent;action=android.intent.action.MAIN;component=com.oppo.safe/.permission.startup.StartupAppListActivity;end",
            "#Intent;action=android.intent.action.MAIN;component=com.color.safecenter/.permission.startup.StartupAppListActivity;end",
            "#Intent;action=android.intent.action.MAIN;component=com.coloros.safecenter/.permission.startup.StartupAppListActivity;end",
            "#Intent;action=android.intent.action.MAIN;component=com.coloros.safecenter/.startupapp.StartupAppListActivity;end",
            // vivo
            "#Intent;action=android.intent.action.MAIN;component=com.iqoo.secure/.MainGuideActivity;end",
            // huawei
            "#Intent;action=android.intent.action.MAIN;component=com.huawei.systemmanager/.optimize.bootstart.BootStartActivity;end",
            "#Intent;action=android.intent.action.MAIN;component=com.huawei.systemmanager/.startupmgr.ui.StartupNormalAppListActivity;end",

            // default
            "package:com.xubai.taojinhao#Intent;action=android.settings.APPLICATION_DETAILS_SETTINGS;end",
            "package:com.xubai.taojinhao#Intent;component=com.android.packageinstaller/.permission.ui.PackageAddReceiver;end",
            "package:com.xubai.taojinhao#Intent;component=com.samsung.android.sm_cn/com.samsung.android.sm.ui.ram.AutoRunActivity;end",
    };

    public static Intent findSettingsIntent(Context context) {
        for (String s : settingsIntents) {
            try {
                // The uid is looked up only for entries that contain the placeholder, so a uid of
                // 10123, for example, makes "$uid" read "10123".
                if (s.contains("$uid")) {
                    String uid = "";
                    try {
                        uid = "" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.uid;
                    } catch (PackageManager.NameNotFoundException e) {
                        // If the package lookup fails, the entry is still parsed, with the
                        // placeholder removed.
                        e.printStackTrace();
                    }
                    s = s.replace("$uid", uid);
                }
                // Text before "#Intent", such as "package:com.xubai.taojinhao", becomes the
                // intent's data URI. Entries that fail to parse are skipped silently.
                Intent intent = Intent.parseUri(s, 0);
                // An entry that parses but has no matching exported activity falls through to the
                // next one.
                if (isResolvable(context, intent)) {
                    return intent;
                }
            } catch (URISyntaxException e) {
            }
        }
        // Null means no entry matched an activity on this device, and callers must handle that.
        return null;
    }

    /**
     * Checks only the first activity the package manager returns. An empty result gives false, and
     * otherwise that activity's exported flag decides, since a non-exported activity in another
     * app cannot be started from here.
     */
    public static boolean isResolvable(Context context, Intent intent) {
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent,
                PackageManager.GET_ACTIVITIES);
        if (list.size() > 0) {
            ResolveInfo resolveInfo = list.get(0);
            return resolveInfo.activityInfo.exported;
        }
        return false;
    }
}
