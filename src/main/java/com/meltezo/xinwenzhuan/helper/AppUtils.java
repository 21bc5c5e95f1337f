/*
 * Static helpers, many of which reach the device through the application context from
 * App.instance(), so that instance must exist before they run. getPathFromUri resolves a content
 * Uri to a file path through a chain of fallbacks, and loadAssetBitmap decodes images from assets.
 * Other helpers probe the package manager for packages and activities, read storage, CPU and
 * device-model details, check notification permission in a way that depends on the platform level,
 * and open settings screens. Several catch their own exceptions and return null, false, an empty
 * string or a default instead of throwing.
 */
package com.meltezo.xinwenzhuan.helper;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.os.Vibrator;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.CursorLoader;

import com.welvilio.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.platform.stat.EventReporter;
import com.tencent.bugly.crashreport.CrashReport;
import com.galriria.base.ActionCallback;
import com.galriria.base.StringUtil;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.helper.LogUtils;
import com.galriria.base.view.Overlay;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

@Instrumented
public class AppUtils {

    /**
     * A thread that never prepared a Looper gets null from myLooper, so it reports false.
     */
    public static boolean isMainThread() {
        if(Looper.myLooper() == Looper.getMainLooper()){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Tries three sources in order, each only when the one before returned null: the media DATA
     * column queried on the Uri itself, then the document id looked up in the external images
     * table, then the Uri's raw path.
     */
    public static String getPathFromUri(Uri uri) {
        String path = getDataColumn(uri);
        if (path == null) {
            path = getDocumentPath(uri);
        }
        if (path == null) {
            path = uri.getPath();
        }
        return path;
    }

    private static String getDataColumn(Uri uri) {
        String result;
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            CursorLoader loader = new CursorLoader(App.instance(), uri, proj, null, null, null);
            // loadInBackground runs the query synchronously on the calling thread; a null cursor
            // or a missing column throws here and the catch turns that into null.
            cursor = loader.loadInBackground();
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // The result of moveToFirst is not checked, so an empty cursor makes getString throw,
            // and the method returns null.
            cursor.moveToFirst();
            result = cursor.getString(column_index);
        } catch (Exception e) {
            result = null;
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static String getDocumentPath(Uri uri) {
        String path = null;
        Context context = App.instance();
        try {
            String wholeID = DocumentsContract.getDocumentId(uri);
            // For a document id such as "image:42" the second colon-separated part, "42", becomes
            // the row _ID; an id without a colon throws ArrayIndexOutOfBoundsException, which is
            // caught and gives null.
            String id = wholeID.split(":")[1];
            String[] column = {MediaStore.Images.Media.DATA};
            String sel = MediaStore.Images.Media._ID + "=?";
            Cursor cursor = context.getContentResolver().
                    query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            column, sel, new String[]{id}, null);
            int columnIndex = cursor.getColumnIndex(column[0]);
            // If no row matches, path stays null and getPathFromUri falls through to
            // uri.getPath().
            if (cursor.moveToFirst()) {
                path = cursor.getString(columnIndex);
            }
            cursor.close();
        } catch (Exception e) {
            path = null;
            e.printStackTrace();
        }
        return path;
    }

    /**
     * 加载assets folder目录下的bitmap
     *
     * @param filePath 文件路径
     */
    public static Bitmap loadAssetBitmap(String filePath) {
        Bitmap bitmap = null;
        InputStream inputStream = null;
        AssetManager assetManager = App.instance().getResources().getAssets();
        try {
			/*
             * open the specific file in asset folder
			 */
            inputStream = assetManager.open(filePath);
            // If open or close throws IOException, the error is only printed and whatever bitmap
            // was decoded so far, possibly null, is returned.
            bitmap = BitmapFactoryInstrumentation.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * An Intent carrying an explicit component resolves only to that activity, so a non-empty list
     * means the named activity exists on the device.
     */
    public static boolean isComponentInstalled(ComponentName componentName) {
        Intent intent = new Intent();
        intent.setComponent(componentName);
        List<ResolveInfo> list = App.instance().getPackageManager()
                .queryIntentActivities(intent, 0);
        return list.size() > 0;
    }

    public static boolean isActivityInstalled(String packageName, String className) {
        Intent intent = new Intent();
        intent.setClassName(packageName, className);
        List<ResolveInfo> list = App.instance().getPackageManager().queryIntentActivities(intent, 0);
        return list.size() > 0;
    }

    /**
     * Walks the whole installed-package list comparing names exactly; a null packageName never
     * matches.
     */
    public static boolean isPackageInstalled(String packageName) {
        PackageManager packageManager = App.instance().getPackageManager();
        List<PackageInfo> pList = packageManager.getInstalledPackages(0);
        for (PackageInfo packageInfo : pList) {
            if (packageInfo.packageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each of these probes checks one fixed package and activity class pair, so each reports false
     * if that class is absent even when the package itself is installed.
     */
    public static boolean isBrowserInstalled() {
        return isActivityInstalled("com.huoguo.browser",
                "com.meltezo.chbrowser.SplashActivity");
    }

    public static boolean isPinduoduoInstalled() {
        return isActivityInstalled("com.xunmeng.pinduoduo",
                "com.xunmeng.pinduoduo.ui.activity.MainFrameActivity");
    }

    public static boolean isWeChatInstalled() {
        ComponentName componentName = new ComponentName("com.tencent.mm",
                "com.tencent.mm.ui.tools.ShareImgUI");
        return isComponentInstalled(componentName);
    }

    public static boolean isQqInstalled() {
        ComponentName componentName = new ComponentName("com.tencent.mobileqq",
                "com.tencent.mobileqq.activity.JumpActivity");
        return isComponentInstalled(componentName);
    }

    public static boolean isMttInstalled() {
        ComponentName componentName = new ComponentName("com.tencent.mtt",
                "com.tencent.mtt.MainActivity");
        return isComponentInstalled(componentName);
    }

    public static boolean isQqDownloaderInstalled() {
        ComponentName componentName = new ComponentName("com.tencent.android.qqdownloader",
                "com.tencent.pangu.link.SplashActivity");
        return isComponentInstalled(componentName);
    }

    /**
     * Class.forName also runs static initializers, and any Throwable, including linkage or
     * initialization errors, is swallowed.
     */
    public static void loadClassQuietly(String className) {
        try {
            Class.forName(className);
        } catch (Throwable e) {
            //ignore
        }
    }

    public static void preloadClasses() {
        // UsageStatsManager only exists from LOLLIPOP on, so it is loaded only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            loadClassQuietly("android.app.usage.UsageStatsManager");
        }
        loadClassQuietly("android.os.AsyncTask");
    }

    public static String getLanguage() {
        return App.instance().getResources().getConfiguration().locale.getLanguage();
    }

    public static long currentTimeSeconds() {
        // Integer division truncates, so 1,999 ms since the epoch gives 1 second.
        return System.currentTimeMillis() / 1000;
    }

    public static void showSettingsGuide(BaseFragment context, final String packageName) {
        // The positive button opens the usage access settings screen first and then reports the
        // "go_set" event, and only does so for a non-empty packageName.
        final Overlay dialog = Overlay.withMessage("下载前，请先在设置中打开【淘金号】的开关，否则无法正常下载安装")
                .setPositiveText("去设置").onPositive(new ActionCallback() {
                    @Override
                    public void call() {
                        PermissionHelper.openUsageAccessSettings();
                        if(StringUtil.isNotEmpty(packageName)){
                            EventReporter.report(packageName, "go_set","");
                        }
                    }
                });
        dialog.show(context.getHostActivity());
    }

    public static void vibrate(int milliseconds) {
        Vibrator mVibrator = (Vibrator) App.instance().getSystemService(Context.VIBRATOR_SERVICE);
        // The int duration widens to the long overload of vibrate; the VIBRATE permission is
        // required.
        mVibrator.vibrate(milliseconds);
    }

    @SuppressWarnings("deprecation")
    private static Long[] getStorageSpace() {
        File sdcard = Environment.getExternalStorageDirectory();
        long blockSize, blockCount, availableBlocks;
        StatFs stat = new StatFs(sdcard.toString());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
            blockCount = stat.getBlockCountLong();
            availableBlocks = stat.getAvailableBlocksLong();
        } else {
            blockSize = stat.getBlockSize();
            blockCount = stat.getBlockCount();
            availableBlocks = stat.getAvailableBlocks();
        }
        return new Long[]{(availableBlocks * blockSize), (blockSize * blockCount)};
    }

    /**
     * 判断存储空间是否到临界
     */
    static boolean isStorageLow(int lowPercent) {
        Long[] storageSpaces = getStorageSpace();
        // The threshold is lowPercent percent of total space, capped at 200,000,000 bytes. With
        // 64,000,000,000 bytes total and lowPercent 10, 6,400,000,000 is capped to 200,000,000,
        // while 1,000,000,000 total gives 100,000,000. Multiplying before dividing keeps small
        // totals from rounding to zero.
        long planDefendedSpace = Math.min(storageSpaces[1] * lowPercent / 100, 200 * 1000 * 1000); // 防卫空间
        long availableSDSpaceSize = storageSpaces[0]; // 可用空间
        // The comparison is strict, so free space exactly equal to the threshold does not count as
        // low.
        return availableSDSpaceSize < planDefendedSpace;
    }

    public static void wakeUpService(){
        try {
            Intent intent = new Intent("com.coohuaclient.wakeup");
            // setPackage limits resolution to that one package; a failure to start is logged and
            // posted through CrashReport, never rethrown.
            intent.setPackage("com.coohuaclient");
            App.instance().startService(intent);
        }catch (Exception e) {
            LogUtils.debug(e);
            CrashReport.postCatchedException(e);
        }
    }

    public static boolean isIntelOrAmdCpu() {
        String cpuInfoStr = "";

        /**
         * 读取cpu信息
         */
        Process process = null;
        BufferedReader sBufferedReader = null;
        try {
            // The CPU info comes from a child process; lines are joined without separators and
            // lowercased before the test below.
            String[] args = {"/system/bin/cat",
                    "/proc/cpuinfo"};
            ProcessBuilder processBuilder = new ProcessBuilder(args);
            process = processBuilder.start();
            StringBuilder sBuffer = new StringBuilder();
            sBufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream(), "utf-8"));
            String reader = null;
            while ((reader = sBufferedReader.readLine()) != null) {
                sBuffer.append(reader);
            }
            sBufferedReader.close();

            cpuInfoStr = sBuffer.toString().toLowerCase();
        } catch (IOException e) {
        } finally {
            if (sBufferedReader != null) {
                try {
                    sBufferedReader.close();
                } catch (IOException e) {
                }
            }
            // The child process is destroyed whether or not the read succeeded.
            if (process != null) {
                process.destroy();
            }
        }
        // Plain substring search over the whole text, so either word appearing anywhere counts; a
        // failed read leaves the text empty and gives false.
        if (cpuInfoStr.contains("intel") || cpuInfoStr.contains("amd")) {
            return true;
        }
        return false;
    }

    public static String getDeviceModel() {
        String deviceModel = "";
        try {
            String manuString = Build.MANUFACTURER;
            String modelString = Build.MODEL;
            // Prefixes the manufacturer unless the model already starts with it, with no space
            // added, and the check is case-sensitive. Manufacturer "Acme" with model "X1" gives
            // "AcmeX1", while model "Acme X1" is kept as is.
            if (!modelString.startsWith(manuString)) {
                deviceModel = manuString + modelString;
            } else {
                deviceModel = modelString;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return deviceModel;
    }

    public static boolean isExportedActivity(Intent intent) {
        List<ResolveInfo> resolveInfoList =
                App.instance().getPackageManager().queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
        // Only the first resolved activity is examined, and an Intent that resolves to nothing
        // gives false.
        return resolveInfoList.size() > 0 && resolveInfoList.get(0).activityInfo.exported;
    }

    public static boolean isActivityAccessible(Intent intent) {
        if (intent != null) {
            PackageManager packageManager = App.instance().getPackageManager();
            List<ResolveInfo> resolveInfoList = null;
            if (null != packageManager) {
                // MATCH_ALL asks the package manager not to filter the results before the first
                // one is inspected.
                resolveInfoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_ALL);
            }
            if (null != resolveInfoList && !resolveInfoList.isEmpty()) {
                ResolveInfo resolveInfo = resolveInfoList.get(0);
                boolean exported = resolveInfo.activityInfo.exported;
                String permission = resolveInfo.activityInfo.permission;
                // An exported activity with a permission counts as accessible unless that
                // permission is one fixed vendor component permission. An exported one without a
                // permission is accessible, and an unexported one never is; a null intent gives
                // false.
                if (exported && StringUtil.isNotEmpty(permission)) {
                    return !"oppo.permission.OPPO_COMPONENT_SAFE".equals(permission);
                }
                return exported;
            }
        }
        return false;
    }

    public static boolean isNotificationEnabled() {
        // Starts as true, so below KITKAT, and whenever the reflective check throws, notifications
        // are reported as enabled.
        boolean isOpened = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                NotificationManagerCompat manager = NotificationManagerCompat.from(App.instance());
                // From N on, the support library answers the question directly without reflection.
                isOpened = manager.areNotificationsEnabled();
            } else {
                AppOpsManager mAppOps = (AppOpsManager) App.instance().getSystemService(Context.APP_OPS_SERVICE);
                ApplicationInfo appInfo = App.instance().getApplicationInfo();
                String pkg = App.instance().getApplicationContext().getPackageName();
                int uid = appInfo.uid;
                Class appOpsClazz;
                // checkOpNoThrow and OP_POST_NOTIFICATION are hidden, so they are reached by reflection
                try {
                    appOpsClazz = Class.forName(AppOpsManager.class.getName());
                    Method checkOpNoThrowMethod = appOpsClazz.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE,
                            String.class);
                    Field opPostNotificationValue = appOpsClazz.getDeclaredField("OP_POST_NOTIFICATION");

                    // The field is static, so the object passed to get is ignored.
                    int value = (Integer) opPostNotificationValue.get(Integer.class);
                    // Only MODE_ALLOWED for this uid and package counts as enabled; every other
                    // mode gives false.
                    isOpened = ((Integer) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return isOpened;
    }

    public static void openAppSettings() {
        try {
            Intent intent = new Intent();
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
            // application context, not from an Activity; any failure to start is silently ignored.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String packageName = App.instance().getPackageName();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.fromParts("package", packageName, null);
            intent.setData(uri);
            App.instance().startActivity(intent);
        } catch (Exception ignored) {
        }
    }
}
