/*
 * Helps with system permissions and settings screens: usage-access detection and its settings
 * page, the storage settings page with a low-storage prompt, the contacts permission request, the
 * app settings page, and a search for an auto-start management screen. The usage-access checks
 * combine isUsageAccessSupported and hasUsageAccessGranted into a guide decision and a three-state
 * status code. Screens are started from the application context, so those intents carry
 * FLAG_ACTIVITY_NEW_TASK. findAutoStartIntent tries a fixed list of intent URIs in order and
 * returns the first one that resolves to a reachable activity.
 */
package com.meltezo.xinwenzhuan.helper;

import android.annotation.TargetApi;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.Nullable;
import android.Manifest;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.utils.RomUtils;
import com.galriria.base.ActionCallback;
import com.galriria.base.permission.PermissionCallback;
import com.galriria.base.permission.PermissionFragment;
import com.galriria.base.view.Overlay;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionHelper {

    /**
     * Intent URIs for vendor auto-start or permission screens, tried in this order; the first
     * usable one wins, so the order sets the priority. The "$uid" marker is replaced with this
     * app's uid before parsing.
     */
    private static String[] autoStartIntentUris = {
            "#Intent;component=com.vivo.permissionmanager/.activity.SoftPermissionDetailActivity;S.packagename=com.xubai.taojinhao;S.title=淘金号;end",
            "#Intent;action=miui.intent.action.APP_PERM_EDITOR;component=com.android.settings/com.miui.securitycenter.permission.AppPermissionsEditor;S.extra_package_uid=$uid@;end",
            "#Intent;action=android.intent.action.MAIN;component=com.miui.securitycenter/com.miui.permcenter.autostart.AutoStartManagementActivity;end",
            "#Intent;action=com.meizu.safe.security.SHOW_APPSEC;S.packageName=com.xubai.taojinhao;end",
            "#Intent;action=android.intent.action.MAIN;component=com.oppo.safe/.permission.startup.StartupAppListActivity;end",
            "#Intent;action=android.intent.action.MAIN;component=com.color.safecenter/.permission.startup.StartupAppListActivity;end",
            "#Intent;action=android.intent.action.MAIN;component=com.coloros.safecenter/.permission.startup.StartupAppListActivity;end",
            "#Intent;action=android.intent.action.MAIN;component=com.coloros.safecenter/.startupapp.StartupAppListActivity;end",
            "#Intent;action=android.intent.action.MAIN;component=com.huawei.systemmanager/.optimize.bootstart.BootStartActivity;end",
            "#Intent;action=android.intent.action.MAIN;component=com.huawei.systemmanager/.startupmgr.ui.StartupNormalAppListActivity;end",
            "#Intent;action=android.intent.action.MAIN;component=com.iqoo.secure/.MainGuideActivity;end",
    };

    public static boolean isUsageAccessSupported() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            PackageManager pm = App.instance().getPackageManager();
            Intent intent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
            // Support means at least one activity answers the usage-access settings action; API
            // levels below KITKAT report false without asking.
            List mQueryIntentActivities = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (mQueryIntentActivities.size() > 0) {
                return true;
            }
        }
        return false;
    }

    public static void openUsageAccessSettings() {
        // Requires LOLLIPOP, a higher level than the check in isUsageAccessSupported, and does
        // nothing when no activity resolves.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent_setting = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
            // NEW_TASK is needed because the application context, not an activity, starts the
            // screen.
            intent_setting.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (intent_setting.resolveActivity(App.instance().getPackageManager()) != null) {
                App.instance().startActivity(intent_setting);
            }
        }
    }

    /**
     * Reports access as granted when the usage stats query throws.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean hasUsageAccessGranted() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                long currentTime = System.currentTimeMillis();
                UsageStatsManager usageStatsManager =
                        (UsageStatsManager) App.instance().getSystemService(Context.USAGE_STATS_SERVICE);
                // Queries everything from time 0 to now; the system returns a non-empty list only
                // once access is granted, so an empty list reads as not granted.
                List<UsageStats> usageStatsList = usageStatsManager
                        .queryUsageStats(UsageStatsManager.INTERVAL_BEST, 0, currentTime);
                return usageStatsList != null && !usageStatsList.isEmpty();
            }
            return false;
        } catch (Exception e) {
        }
        return true;
    }

    public static boolean shouldShowUsageAccessGuide() {
        // True only when the settings screen exists, access is still missing, and the ROM type
        // from RomUtils is not the one excluded here.
        return isUsageAccessSupported() && !hasUsageAccessGranted() && RomUtils.getRomType() != RomUtils.RomType.Flyme;
    }

    public static void openStorageSettings() {
        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (intent.resolveActivity(App.instance().getPackageManager()) != null) {
                App.instance().startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showLowStorageDialog(Fragment fragment) {
        // Shows nothing unless AppUtils.isStorageLow(10) is true; the positive button leads to
        // openStorageSettings.
        if (AppUtils.isStorageLow(10)) {
            Overlay.withMessage("您的手机剩余存储空间有限，建议清理存储空间后下载，否则可能影响您的正常使用")
                    .setPositiveText("去清理").setNegativeText("取消")
                    .onPositive(new ActionCallback() {
                        @Override
                        public void call() {
                            openStorageSettings();
                        }
                    })
                    .show(fragment.getActivity());
        }
    }

    /**
     * Asks for the contacts permission, which apprentice matching needs.
     */
    public static void request(FragmentActivity activity, PermissionCallback callback) {
        PermissionFragment.request(activity, callback, Manifest.permission.READ_CONTACTS);
    }

    /**
     * Opens this app's system settings screen; the result comes back to the activity under
     * requestCode.
     */
    public static void openSettings(FragmentActivity activity, int requestCode) {
        activity.startActivityForResult(PermissionFragment.settingsIntent(activity), requestCode);
    }

    public static int getUsageAccessStatus() {
        // Status codes: 2 when unsupported, otherwise 1 if granted and 0 if not; for example, a
        // supported device without access yields 0.
        return isUsageAccessSupported() ? (hasUsageAccessGranted() ? 1 : 0) : 2;
    }

    @Nullable
    public static Intent findAutoStartIntent() {
        String brand = Build.BRAND.toLowerCase();
        Intent detector = null;
        List<String> intentUris = new ArrayList<String>();
        // Copied into a mutable list so the extra entry below can be appended without touching the
        // shared array.
        intentUris.addAll(Arrays.asList(autoStartIntentUris));
        // For the "meizu" brand, the app details settings page is added as the last candidate.
        if (brand.equals("meizu")
                && !intentUris.contains("package:com.xubai.taojinhao#Intent;action=android.settings.APPLICATION_DETAILS_SETTINGS;end")) {
            String def = "package:com.xubai.taojinhao#Intent;action=android.settings.APPLICATION_DETAILS_SETTINGS;end";
            intentUris.add(def);
        }
        for (String intentUri : intentUris) {
            String str = intentUri;
            if (str.contains("$uid")) {
                String uidStr2;
                try {
                    // The uid comes from this package's own ApplicationInfo; if the lookup fails,
                    // the marker becomes an empty string.
                    uidStr2 = App.instance().getPackageManager().getPackageInfo(App.instance().getPackageName(), 0).applicationInfo.uid + "";
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    uidStr2 = "";
                }
                str = str.replace("$uid", uidStr2);
            }
            try {
                Intent intent = Intent.parseUri(str, 0);
                // Candidates whose activity is not exported or not accessible are skipped, and the
                // loop moves on to the next URI.
                if (!AppUtils.isExportedActivity(intent)) {
                    continue;
                }
                if (!AppUtils.isActivityAccessible(intent)) {
                    continue;
                }
                detector = intent;
                break;
            } catch (URISyntaxException e2) {
                // A malformed URI is logged and skipped; if no candidate passes, the method
                // returns null.
                e2.printStackTrace();
            }
        }
        return detector;
    }
}
