/*
 * Starts other apps and system screens through intents and queries which packages are installed or
 * running, using the application context from App.instance() except where a context is passed in.
 * Several methods catch exceptions, print them and report failure through false, an unchanged
 * result or by doing nothing, instead of throwing. APK installation hands the file to the system
 * installer with a URI type chosen by API level. Package listing tries the full installed list
 * first and falls back to launcher activities.
 */
package com.meltezo.xinwenzhuan.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.utils.AppFileProvider;
import com.meltezo.xinwenzhuan.utils.foreground.RunningProcessDetector;
import com.galriria.base.ListUtil;
import com.galriria.base.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PackageHelper
{
    public static boolean installApkPath(String filepath, Context context)
    {
        return installApk(new File(filepath), context);
    }

    public static boolean installApk(File file, Context context)
    {
        try
        {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // NEW_TASK is needed because the context may not be an activity, e.g. the application
            // context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri;
            if (Build.VERSION.SDK_INT >= 24)
            {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(context, AppFileProvider.class.getName(), file);
            } else
                uri = Uri.fromFile(file);

            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
            return true;
        } catch (Exception e)
        {
            // Failures such as a file outside the provider's configured paths or no activity to
            // handle the intent end here and return false.
            e.printStackTrace();
        }
        return false;
    }

    public static void uninstallPackage(String packageName)
    {
        if (!StringUtil.isEmpty(packageName))
        {
            try
            {
                Intent intent = new Intent("android.intent.action.DELETE");
                // The package: scheme names the app for the system uninstall screen; a null or
                // empty name skips the intent entirely.
                intent.setData(Uri.parse("package:" + packageName));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                App.instance().startActivity(intent);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    //检查某个应用是否安装
    public static boolean isPackageInstalled(String packageName)
    {
        boolean bInstalled = false;
        try
        {
            if (!StringUtil.isEmpty(packageName))
            {
                List<PackageInfo> pinfo = App.instance().getPackageManager().getInstalledPackages(0);
                int counter = ListUtil.isEmpty(pinfo) ? 0 : pinfo
                        .size();
                String tempName;
                for (int i = 0; i < counter; i++)
                {
                    tempName = pinfo.get(i).packageName;
                    // The loop visits every entry without stopping at a match, and once the flag
                    // is true the OR keeps it true; a null or empty list leaves it false.
                    bInstalled = bInstalled || tempName.equals(packageName);
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return bInstalled;
    }

    //启动指定包名的应用
    public static boolean launchPackage(String packageName)
    {
        // Null when the package is not installed or has no launcher activity, giving false;
        // exceptions from startActivity are not caught here.
        Intent intent = App.instance().getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null)
        {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            App.instance().startActivity(intent);
            return true;
        }
        return false;
    }

    public static boolean openUrlInPackage(String packageName, String urlString)
    {
        try
        {
            Uri navUri = Uri.parse(urlString);
            Intent intent = new Intent("android.intent.action.VIEW", navUri);
            // With no package name, any app that handles the URI may open it, or the system shows
            // a chooser.
            if (StringUtil.isNotEmpty(packageName))
                intent.setPackage(packageName);

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            App.instance().startActivity(intent);
            return true;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    //打开微信扫一扫
    public static void openWeChatScanner(Context context)
    {
        try
        {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
            // When the package is absent the launch intent is null and putExtra throws; the catch
            // absorbs it, so nothing opens.
            intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
            context.startActivity(intent);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //除本应用的进程外，至多还有一个运行中的进程时返回true
    public static boolean isOnlyAppRunning()
    {
        // API 19 and below report false without querying processes.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
            return false;
        List<ActivityManager.RunningAppProcessInfo> list = new RunningProcessDetector().getRunningProcesses();
        if (!ListUtil.isEmpty(list))
        {
            int count = list.size();
            for (ActivityManager.RunningAppProcessInfo app : list)
            {
                // Every process whose name contains the app's package string is subtracted, so its
                // sub-processes count as the app; e.g. 5 processes with 2 of the app's leaves 3,
                // giving false.
                count -= app.processName.contains("com.meltezo.xinwenzhuan") ? 1 : 0;
            }
            return count <= 1;
        }
        return false;
    }

    public static List<String> getInstalledPackageNames()
    {
        // Falls back to launcher activities when the full list is empty, then to a new empty list,
        // so callers get a non-null list whenever no call throws.
        List<String> packages = getAllPackageNames();
        if (ListUtil.isEmpty(packages))
            packages = getLauncherPackageNames();

        if (ListUtil.isEmpty(packages))
            packages = new ArrayList<String>();

        return packages;
    }

    private static List<String> getAllPackageNames()
    {
        List<String> packages = new ArrayList<String>();
        List<PackageInfo> packInfos = App.instance().getPackageManager().getInstalledPackages(PackageManager
                .GET_SIGNATURES);
        for (PackageInfo info : packInfos)
        {
            packages.add(info.packageName);
        }
        return packages;
    }

    private static List<String> getLauncherPackageNames()
    {
        List<String> pName = new ArrayList<String>();

        PackageManager pm = App.instance().getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> activities = pm.queryIntentActivities(mainIntent, 0);
        for (int i = 0; i < activities.size(); i++)
        {
            // A package with several launcher activities appears once per activity, so this list
            // can hold duplicates.
            pName.add(activities.get(i).activityInfo.packageName);
        }
        return pName;
    }

    //获取apk包名
    public static String getApkPackageName(String filePath)
    {
        PackageManager pm = App.instance().getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(filePath, 0);
        String pkgName = "";
        if (info != null)
        {
            pkgName = info.packageName;
        }
        return pkgName;
    }

    public static boolean openMarketDetail(String pkgName)
    {
        try
        {
            Uri uri = Uri.parse("market://details?id=" + pkgName);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            App.instance().startActivity(goToMarket);
        } catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
