/*
 * A fragment shows a web page of app tasks and links its script to native install checks, APK
 * downloads and app launches. initView sets up the web view and registers this fragment as the
 * page's "android" object, then checks permissions. Once every permission in PERMISSIONS is held,
 * either at once or through onRequestPermissionsResult, it stores the device id in
 * ChannelConstants and loads url. The page then calls the bridge methods, which fill apkUrl and
 * installedPackage; the download button reads those fields to either launch the installed app or
 * download the APK, and the finished file goes to installApk. Five of the seven bridge methods
 * return early unless isOwnPage accepts pageUrl, which onPageStarted keeps current.
 */
package com.meltezo.xinwenzhuan.controller.ad;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.welvilio.agent.android.instrumentation.WebViewInstrumentation;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.controller.BrowserTXW;
import com.meltezo.xinwenzhuan.helper.AppUtils;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.ServerUrls;
import com.meltezo.xinwenzhuan.helper.UrlBuilder;
import com.meltezo.xinwenzhuan.helper.download.Downloader;
import com.meltezo.xinwenzhuan.utils.ActivityUtils;
import com.galriria.base.config.ChannelConstants;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.helper.ToastUtils;
import com.xubai.taojinhao.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@Instrumented
public class BrowserDandanzhuan extends BaseFragment implements View.OnClickListener {
    /**
     * Each entry is checked in checkPermissions. If any one is missing, the whole array is
     * requested again, not only the missing entries.
     */
    private static final String[] PERMISSIONS = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.INTERNET};
    /**
     * Starts empty, so the download button's isEmpty check rejects clicks until initPceggsData
     * supplies a link.
     */
    private String apkUrl = "";
    /**
     * Assigned only in newInstance. It is the page loadWebPage opens and the reference host for
     * isOwnPage.
     */
    private String url;
    private volatile String pageUrl; // the page the web view shows; set on the main thread, read by the bridge's thread
    private WebView webView;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Set true on each progress callback and false on finish or error. While true, onClick refuses
     * to start a second download.
     */
    private boolean downloading;
    private TextView downloadButton;
    /**
     * The package the page last asked about through CheckInstall. If it is installed, onClick
     * launches it instead of downloading. Empty until the first such call.
     */
    private String installedPackage = "";
    /**
     * Built lazily on the first denial and reused on later ones.
     */
    private AlertDialog permissionDialog;
    private ImageView cdbdButton;

    /**
     * The only place url is set; a fragment made any other way keeps url null.
     */
    public static BrowserDandanzhuan newInstance(String url) {
        BrowserDandanzhuan view = new BrowserDandanzhuan();
        view.url = url;
        return view;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dandanzhuan;
    }

    @Override
    public void initView() {
        getTitleBar().setTitle("享玩游戏");
        webView = (WebView) findView(R.id.webview);
        swipeContainer = findView(R.id.swipe_container);
        swipeContainer.setColorSchemeResources(R.color.meltezo_color);
        downloadButton = findView(R.id.tv_start_download);
        cdbdButton = (ImageView) findView(R.id.dandanzhuan_to_cdbd);
        // Settings and the bridge are installed before checkPermissions, because checkPermissions
        // may call loadWebPage synchronously when every permission is already held.
        setupWebSettings();
        checkPermissions();
        // Pull-to-refresh reloads the web view's current URL, not the original url. The chrome
        // client set in loadWebPage turns the spinner off when progress reaches 100.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webView.loadUrl(webView.getUrl());
            }
        });
        downloadButton.setOnClickListener(this);
        cdbdButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each early return below calls onClickEventEnd itself, so every enter call is matched by
        // exactly one end call.
        CrashTrail.getInstance().onClickEventEnter(v, BrowserDandanzhuan.class);
        switch(v.getId()){
            case R.id.dandanzhuan_to_cdbd:
                open(BrowserTXW.ofUrl(UrlBuilder.of(ServerUrls.getRankingActivityUrl()).appendCommonParams().getUrl()));
                EventLogger.logClick("蛋蛋赚游戏页","冲顶榜单");
                break;
            case R.id.tv_start_download:
                if (downloading) {
                    ToastUtils.showShort("正在下载中...");
                    CrashTrail.getInstance().onClickEventEnd(v, BrowserDandanzhuan.class);
                    return;
                }
                if (TextUtils.isEmpty(apkUrl)) {
                    ToastUtils.showShort("下载连接异常");
                    CrashTrail.getInstance().onClickEventEnd(v, BrowserDandanzhuan.class);
                    return;
                }

                // If the page reported a package that is installed, the button launches it rather
                // than downloading again.
                if (AppUtils.isPackageInstalled(installedPackage)) {
                    openInstalledApp(installedPackage);
                    CrashTrail.getInstance().onClickEventEnd(v, BrowserDandanzhuan.class);
                    return;
                }
                String fileName = null;
                // The file name is the text after the last slash. If it has no ".apk", its last 10
                // characters get ".apk" appended. For example, "dl?id=12345678901" (17 characters)
                // becomes "2345678901.apk".
                int slashIndex = apkUrl.lastIndexOf("/");


                if (slashIndex > -1) {
                    fileName = apkUrl.substring(slashIndex + 1);
                } else {
                    fileName = apkUrl;
                }

                if (!fileName.contains(".apk")) {
                    if (fileName.length() > 10) {
                        fileName = fileName.substring(fileName.length() - 10);
                    }
                    fileName = fileName + ".apk";
                }

                final String downloadFile = fileName;
                // The target folder sits directly under the external storage root, which relies on
                // the storage permissions in PERMISSIONS.
                String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "pceggs" + File.separator;
                downloadApk(downloadFile,
                        sdPath,
                        apkUrl,
                        downloadButton);

                // Tells the page the download has begun by calling its startDownApp on the web
                // view's thread. This runs right after fetch is started, not when the download
                // completes.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:startDownApp()");
                    }
                });
                break;
        }
        CrashTrail.getInstance().onClickEventEnd(v, BrowserDandanzhuan.class);
    }

    @Override
    public void onShown() {

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebSettings() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);//将图片调整到适合webview的大小
        settings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        settings.setCacheMode(settings.LOAD_NO_CACHE);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");
        webView.addJavascriptInterface(this, "android");
    }

    private List<String> permissionsToRequest = new ArrayList<>();

    private void checkPermissions() {

        // Cleared first so repeated calls do not pile up duplicate entries.
        permissionsToRequest.clear();
        for (String permission : PERMISSIONS) {
            int permissionState = ContextCompat.checkSelfPermission(
                    getHostActivity(), permission);

            if (permissionState != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(permission);
            }
        }


        // Request code 0 is the value onRequestPermissionsResult checks for.
        if (permissionsToRequest.size() > 0) {
            requestPermissions( // the fragment's own request, so the answer reaches onRequestPermissionsResult below
                    PERMISSIONS,
                    0);
        } else {
            // All permissions are held, so the device id can be read. It is stored in the shared
            // ChannelConstants.deviceId before the page loads; onRequestPermissionsResult repeats
            // these steps after a grant.
            TelephonyManager telephonyManager = ((TelephonyManager) App.instance().getSystemService(Context.TELEPHONY_SERVICE));

            @SuppressLint("MissingPermission") String imei = telephonyManager.getDeviceId();
            ChannelConstants.deviceId = imei;
            loadWebPage();
        }

    }

    /**
     * Finds the package's launcher activity and starts it explicitly. An unknown package (logged
     * NameNotFoundException) or a package without a launcher activity leads to no action at all.
     */
    private void openInstalledApp(String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = App.instance().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo != null) {
            Intent intent_1 = new Intent(Intent.ACTION_MAIN, null);
            intent_1.addCategory(Intent.CATEGORY_LAUNCHER);

            // Set the package name to the intent
            intent_1.setPackage(packageInfo.packageName);

            // Query intent activity for the needed package
            List<ResolveInfo> apps = App.instance().getPackageManager().queryIntentActivities(intent_1, 0);

            // Get first result
            ResolveInfo app = apps.isEmpty() ? null : apps.iterator().next();

            // When a package declares several launcher activities, only the first one returned by
            // the query is started.
            if (app != null) {
                // Get package name
                String packageName_1 = app.activityInfo.packageName;

                // Get main launch activity name
                String className = app.activityInfo.name;

                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                ComponentName cn = new ComponentName(packageName_1, className);
                intent.setComponent(cn);
                startActivity(intent);
            }
        }
    }


    /**
     * Starts the fetch and reflects its state in the given view's text. A total of -1 means the
     * size is unknown, so only plain text is shown without a percentage.
     */
    public void downloadApk(String apkName, String path, String downloadUrl, final TextView view) {
        final String filename = apkName;
        new Downloader().fetch(downloadUrl, path, filename, new Downloader.DownloadListener2() {

            @Override
            public void onStart(long fileSize) {

            }

            @Override
            public void onFinish(File apk) {
                // Resets the button label, passes the file to installApk, and clears the busy flag
                // so the button works again.
                view.setText("立即试玩");
                installApk(apk, filename);
                downloading = false;
            }

            @Override
            public void onProgress(long current, long total) {
                if (total == -1) {
                    view.setText("正在下载");
                } else {
                    // Multiplying before dividing keeps the integer result from truncating. With
                    // current 512 and total 2048, 51200 / 2048 gives 25; 512 / 2048 alone would be
                    // 0.
                    int progress = (int) (Long.valueOf(current * 100) / Long.valueOf(total));
                    view.setText("正在下载(" + progress + "%)");
                }
                // onStart does nothing, so the flag becomes true only when the first progress
                // callback arrives.
                downloading = true;
            }

            @Override
            public void onError(String message) {
                ToastUtils.showShort(message);
                downloading = false;
            }
        });
    }

    /**
     * Installs both clients, then loads url. The chrome client drives the swipe spinner: it shows
     * for any progress below 100 and hides at 100.
     */
    private void loadWebPage() {
        WebChromeClient wvcc = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                WebViewInstrumentation.setProgressChanged(view, newProgress);

                if (newProgress == 100) {
                    swipeContainer.setRefreshing(false);
                } else if (!swipeContainer.isRefreshing()) {
                    swipeContainer.setRefreshing(true);

                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                ToastUtils.showShort(message);
                // Confirming lets the page script continue, and returning true suppresses
                // WebView's own alert dialog, so the message appears only as a toast.
                result.confirm();
                return true;
            }
        };
        webView.setWebChromeClient(wvcc);
        WebView webView = this.webView;
        // Every navigation writes its URL into pageUrl, which isOwnPage checks on each bridge
        // call.
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pageUrl = url;
                super.onPageStarted(view, url, favicon);
            }
        };

        // webView is typed WebView, so the instrumentation branch runs whenever it is non-null.
        if (webView instanceof WebView)
            WebViewInstrumentation.setsetWebViewClient((WebView) webView, webViewClient);
        else
            webView.setWebViewClient(webViewClient);

        // Set before loading so bridge calls that arrive before the first onPageStarted are
        // checked against the initial url.
        pageUrl = url;
        this.webView.loadUrl(url);
    }

    // The bridge acts only for the page this browser was opened on, or the egg games partner's own pages.
    private boolean isOwnPage() {
        String host = pageUrl == null ? null : Uri.parse(pageUrl).getHost();
        return host != null && (host.equals(Uri.parse(url).getHost()) || host.equals("ifsapp.pceggs.com"));
    }

    protected void installApk(File file, String fileName) {
        if (ActivityUtils.isInvalid(this)) {
            return;
        }
        Intent intent_1 = new Intent(Intent.ACTION_VIEW);
        Uri data;
        if (file.exists()) {

//7.0安装要求
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                // The "downloads" folder under internal files must fall under a path the
                // FileProvider authority exposes for getUriForFile to succeed.
                File downDir = new File(App.instance().getFilesDir().getPath() + "/downloads");

                if (!downDir.exists()) {
                    downDir.mkdirs();
                }

                String downloadApkPath = downDir.getPath() + "/" + fileName;

                copyFile(file.getPath(), downloadApkPath);

                File apkFile = new File(downloadApkPath);
                // copyFile only logs its failures, so a length mismatch is the sign of a failed or
                // partial copy. In that case the install is silently skipped.
                if (apkFile.length() != file.length()) {
                    return;
                }
                data = FileProvider.getUriForFile(App.instance(), "com.xubai.taojinhao.fileprovider", apkFile);

                intent_1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                data = Uri.parse("file://" + file.toString());
                intent_1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            intent_1.setDataAndType(data, "application/vnd.android.package-archive");

            startActivity(intent_1);
        }

    }

    /**
     * Streams the file in 1444-byte chunks and closes both streams through nested finally blocks.
     * A missing source means nothing is copied. Any exception is only logged, so callers must
     * verify the result themselves.
     */
    public void copyFile(String oldPath, String newPath) {
        try {
            int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(oldPath);
            if (oldfile.exists()) {
                //文件存在时
                InputStream inStream = new FileInputStream(oldPath);
                try {
                    //读入原文件
                    FileOutputStream fs = new FileOutputStream(newPath);
                    try {
                        byte[] buffer = new byte[1444];
                        while ((byteread = inStream.read(buffer)) != -1) {
                            bytesum += byteread;//字节数 文件大小
                            // Prints the running byte total after every chunk.
                            System.out.println(bytesum);
                            fs.write(buffer, 0, byteread);
                        }
                    } finally {
                        fs.close();
                    }
                } finally {
                    inStream.close();
                }
            }
        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();

        }

    }

    /**
     * Back steps through the web history first and hands over to the base class only when no
     * history is left.
     */
    @Override
    public boolean onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onBackPressed();
    }

    /**
     * Records the package for the download button and answers the page with CheckInstall_Return(1)
     * or (0). Bridge calls run off the main thread, so the loadUrl call is posted to the web view.
     */
    @JavascriptInterface
    public void CheckInstall(String packegeName) {
        if (!isOwnPage()) return;

        installedPackage = packegeName;

        if (AppUtils.isPackageInstalled(packegeName)) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:CheckInstall_Return(1)");
                }
            });
        } else {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:CheckInstall_Return(0)");
                }
            });
        }

    }

    /**
     * Launches the named app through openInstalledApp; does nothing if it is not installed.
     */
    @JavascriptInterface
    public void AwallOpen(String packageName) {
        if (!isOwnPage()) return;

        openInstalledApp(packageName);

    }

    /**
     * Has no page check. A null or empty message is ignored.
     */
    @JavascriptInterface
    public void popout(String message) {
        if (!TextUtils.isEmpty(message))
            ToastUtils.showShort(message);

    }

    /**
     * Exposes the base refresh to page script. The reload is posted because bridge calls arrive on
     * a background thread.
     */
    @Override
    @JavascriptInterface
    public void refresh() {
        if (webView != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.reload();
                }
            });
        }
    }


    /**
     * Passes the URL to whichever app handles ACTION_VIEW for it, outside this web view.
     */
    @JavascriptInterface
    public void openBrowser(String url) {
        if (!isOwnPage()) return;
        Intent intent_1 = new Intent();

        intent_1.setAction("android.intent.action.VIEW");

        Uri content_url = Uri.parse(url);

        intent_1.setData(content_url);

        startActivity(intent_1);
    }

    /**
     * apkUrl is assigned at once on the bridge thread, while the view changes are moved to the UI
     * thread. A loadStatus of "0" hides the button; any other value shows it, and str becomes its
     * label.
     */
    @JavascriptInterface
    public void initPceggsData(final String loadStatus, String rewardCoin, final String str, final String apkUrlStr) {
        if (!isOwnPage()) return;

        apkUrl = apkUrlStr;

        getHostActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ("0".equals(loadStatus)) {
                    downloadButton.setVisibility(View.GONE);
                } else {
                    downloadButton.setVisibility(View.VISIBLE);
                }

                downloadButton.setText(str);
            }
        });

    }

    /**
     * Does the same as openBrowser: the link opens externally rather than through Downloader.
     */
    @JavascriptInterface
    public void AwallDownLoad(String url) {
        if (!isOwnPage()) return;
        Intent intent_1 = new Intent();

        intent_1.setAction("android.intent.action.VIEW");

        Uri content_url = Uri.parse(url);

        intent_1.setData(content_url);

        startActivity(intent_1);
    }

    /**
     * For request 0, an empty result array or any denied entry opens the denial dialog. Otherwise
     * it repeats the granted branch of checkPermissions. A different request code leaves
     * permissionDenied false, so the page loads.
     */
    @Override
    @SuppressLint("MissingPermission")
    public void onRequestPermissionsResult(final int requestCode,
                                           @NonNull final String[]
                                                   permissions,
                                           @NonNull
                                           final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        boolean permissionDenied = false;

        if (requestCode == 0) {
            permissionDenied = grantResults.length == 0; // an interrupted request answers with no results
            for (int i = 0; i < grantResults.length; ++i) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    permissionDenied = true;
                    break;
                }
            }
        }

        if (permissionDenied) {
            showPermissionDeniedDialog();
        } else {
            TelephonyManager telephonyManager = ((TelephonyManager) App.instance().getSystemService(Context.TELEPHONY_SERVICE));

            @SuppressLint("MissingPermission") String imei = telephonyManager.getDeviceId();
            ChannelConstants.deviceId = imei;
            loadWebPage();
        }
    }

    /**
     * "Settings" opens this app's system details page so permissions can be granted by hand.
     * "Cancel" closes the fragment.
     */
    private void showPermissionDeniedDialog() {
        if (permissionDialog == null) {
            permissionDialog = new AlertDialog.Builder(getHostActivity()).setMessage("已禁用权限，请手动授予").setPositiveButton("设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dismissDialog();
                    Uri uri = Uri.parse("package:" + getAppPackageName(App.instance()));
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                    startActivity(intent);
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dismissDialog();
                    close();
                }
            }).create();
        }
        permissionDialog.show();
    }

    /**
     * Assumes the dialog already exists; it is called only from the dialog's own buttons.
     */
    private void dismissDialog() {
        permissionDialog.cancel();
    }

    /**
     * Returns this app's package name as the package manager reports it, or null if the lookup
     * throws.
     */
    public static synchronized String getAppPackageName(Context context) {
        String packageName = null;
        try {
            packageName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageName;
    }
}
