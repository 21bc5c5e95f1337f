package com.meltezo.xinwenzhuan.helper;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.android.lib_http.ApiError;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.controller.ApprenticesIndex;
import com.meltezo.xinwenzhuan.controller.BrowserMaster;
import com.meltezo.xinwenzhuan.controller.BrowserMessageReward;
import com.meltezo.xinwenzhuan.controller.BrowserMiniProgram;
import com.meltezo.xinwenzhuan.controller.BrowserStock;
import com.meltezo.xinwenzhuan.controller.BrowserTXW;
import com.meltezo.xinwenzhuan.controller.BrowserTask;
import com.meltezo.xinwenzhuan.controller.BrowserWelfareMall;
import com.meltezo.xinwenzhuan.controller.GoldHelp;
import com.meltezo.xinwenzhuan.controller.GoldMasterIdentify;
import com.meltezo.xinwenzhuan.controller.Guide1;
import com.meltezo.xinwenzhuan.controller.IncomeDetail;
import com.meltezo.xinwenzhuan.controller.InviteCodeInput;
import com.meltezo.xinwenzhuan.controller.Messages;
import com.meltezo.xinwenzhuan.controller.Settings;
import com.meltezo.xinwenzhuan.controller.WakeupApprentice;
import com.meltezo.xinwenzhuan.controller.WechatService;
import com.meltezo.xinwenzhuan.controller.ad.ADCpa;
import com.meltezo.xinwenzhuan.controller.ad.AdSuperDownload;
import com.meltezo.xinwenzhuan.controller.ad.BrowserDownload;
import com.meltezo.xinwenzhuan.controller.ad.BrowserXianwan;
import com.meltezo.xinwenzhuan.controller.ad.MiniProgramIndex;
import com.meltezo.xinwenzhuan.controller.ad.TtGame;
import com.meltezo.xinwenzhuan.controller.ad.turntable.BrowserTurntable;
import com.meltezo.xinwenzhuan.controller.ad.walkearn.WalkEarn;
import com.meltezo.xinwenzhuan.controller.setting.SetPasswordOrBindPhone;
import com.meltezo.xinwenzhuan.controller.user.AliInfo;
import com.meltezo.xinwenzhuan.controller.user.PersonalCenter;
import com.meltezo.xinwenzhuan.controller.user.ReadInterest;
import com.meltezo.xinwenzhuan.controller.user.WxInfo;
import com.meltezo.xinwenzhuan.js.JsBridgeData;
import com.meltezo.xinwenzhuan.model.TaskItem;
import com.meltezo.xinwenzhuan.overlay.OverlayDialogs;
import com.meltezo.xinwenzhuan.push.intent.PushMsg;
import com.meltezo.xinwenzhuan.remote.api.RewardApi;
import com.meltezo.xinwenzhuan.remote.api.ShareService;
import com.meltezo.xinwenzhuan.remote.api.TaskService;
import com.meltezo.xinwenzhuan.remote.api.UserRemote;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmMaster;
import com.meltezo.xinwenzhuan.remote.model.VmMessages;
import com.meltezo.xinwenzhuan.remote.model.VmShareList;
import com.meltezo.xinwenzhuan.remote.model.VmShareTask;
import com.meltezo.xinwenzhuan.remote.model.VmWallet;
import com.meltezo.xinwenzhuan.view.ShareToast;
import com.galriria.base.Action;
import com.galriria.base.StringUtil;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.controller.ControllerState;
import com.galriria.base.helper.ToastUtils;
import com.xubai.taojinhao.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

/**
 * Stateless: every member is static, and each call works only on its arguments and a per-call
 * parameter map.
 */
public class UrlRouter {

    // 处理 ne:// 等内部链接，已处理时返回 true
    public static boolean handleUrl(final BaseFragment fragment, String url, final boolean closeFirst) {
        // A null or empty url, or a missing fragment, is reported as unhandled before any parsing
        // takes place.
        if (StringUtil.isEmpty(url) || fragment == null) {
            return false;
        }

        // Starts as true and only the default branch clears it. A recognized link therefore counts
        // as handled even when its case does nothing, for example because a parameter is missing
        // or the fragment has the wrong type.
        boolean handled = true;
        final HashMap<String, String> map = new HashMap<>();
        url = extractParams(url, map);

        switch (url) {
            case "ne://msg-syslist":
                // The two message routes differ only in the second flag passed to Messages.
                fragment.open(Messages.newInstance(true, true));
                break;
            case "ne://msg-kplist":
                fragment.open(Messages.newInstance(true, false));
                break;
            case "ne://open-task-hall":
                // When closeFirst is false, the current page is closed before the tab switch. When
                // it is true, this method leaves the page open.
                if (!closeFirst) fragment.close();
                EventHelper.openTask();
                break;
            case "ne://task-tab":
                if (!closeFirst) fragment.close();
                EventHelper.openMaster();
                break;
            // Switches to the same tab as task-tab but never closes the fragment.
            case "ne://task-ma":
                EventHelper.openMaster();
                break;
            case "ne://tab-ma-weakup":
                fragment.open(WakeupApprentice.newInstance());
                break;
            case "ne://tab-profile-invite":
                fragment.open(InviteCodeInput.newInstance());
                break;
            case "ne://tab-ma-kol":
                // On success the screen opens with the master's gold flag. On an API error it
                // still opens, with the flag set to false.
                TaskService.getInstance().getMasterStats().subscribe(new ResponseSubscriber(null) {
                    @Override
                    public void onSuccess(Object o) {
                        showMaster((VmMaster)o);
                    }

                    public void showMaster(VmMaster master) {
                        fragment.open(GoldMasterIdentify.newInstance(master.isGoldMaster()));
                    }

                    @Override
                    public void onApiError(ApiError e) {
                        super.onApiError(e);
                        fragment.open(GoldMasterIdentify.newInstance(false));
                    }
                });
                break;
            case "ne://wallet-goldcoin-qa":
                // Opens the help page only if the wallet loads and carries a non-blank tip.
                // Otherwise nothing is shown.
                RewardApi.getInstance().loadWallet().subscribe(new ResponseSubscriber(null) {
                    @Override
                    public void onSuccess(Object o) {
                        showWallet((VmWallet)o);
                    }

                    public void showWallet(VmWallet vmWallet) {
                        if (vmWallet != null && !StringUtil.isBlank(vmWallet.goldHelpTip)) {
                            fragment.open(GoldHelp.newInstance(vmWallet.goldHelpTip));
                        }
                    }
                });
                break;
            case "ne://profile-income-detail":
                RewardApi.getInstance().loadWallet().subscribe(new ResponseSubscriber(null) {
                    @Override
                    public void onSuccess(Object o) {
                        showWallet((VmWallet)o);
                    }

                    public void showWallet(final VmWallet wallet) {
                        if (wallet != null) {
                            int type = 1;
                            try {
                                // A missing key gives null, and parseInt throws on that or on
                                // non-numeric text. The empty catch swallows this and keeps the
                                // default type of 1.
                                type = Integer.parseInt(map.get("type"));
                            } catch (Exception e) {
                            }
                            fragment.open(IncomeDetail.newInstance(type, wallet.todayGold, wallet.balance, wallet.totalIncome));
                        }
                    }
                });
                break;
            case "ne://tab-news":
                if (!closeFirst) fragment.close();
                EventHelper.openFeed();
                EventHelper.closeNotificationNews();
                break;
            case "ne://tab-short-video":
                if (!closeFirst) fragment.close();
                EventHelper.openMiniVideo();
                break;
            case "ne://open-download":  // 打开使用手机权限
                PermissionHelper.openUsageAccessSettings();
                break;
            case "ne://open-login":
                if (fragment instanceof BrowserTask) {
                    ((BrowserTask) fragment).showRegisterGuide(map.get("popupContent"));
                }
                break;
            case "ne://call-wx":  // 调起微信
                if (fragment instanceof BrowserTXW) {
                    ((BrowserTXW) fragment).openWechat();
                }
                break;
            case "ne://mob-video":  // 网页激励视频广告
                try {
                    // Both taskId and id are needed. The surrounding catch swallows any failure,
                    // so a bad link does nothing yet still counts as handled.
                    if (fragment instanceof BrowserTask) {
                        String taskId = map.get("taskId");
                        String adId = map.get("id");
                        if (!StringUtil.isEmpty(taskId) && !StringUtil.isEmpty(adId)) {
                            ((BrowserTask) fragment).playRewardVideo(adId, taskId);
                            if (taskId.equals("27")) {
                                // Task 27 highlights the character ranges 15 to 17 and 25 to 27
                                // (end excluded) and task 28 only 15 to 17. Other tasks play the
                                // video without a toast. The offsets index into the string
                                // resources, so editing those strings moves the highlight.
                                SpanBuilder sb = SpanBuilder.create(App.instance().getString(R.string.watch_toast))
                                        .setForegroundColor(App.instance().getResources().getColor(R.color.meltezo_color), 15, 17)
                                        .setForegroundColor(App.instance().getResources().getColor(R.color.meltezo_color), 25, 27);
                                ShareToast.showDelayed(App.instance(), sb.build(), true);
                            } else if (taskId.equals("28")) {
                                SpanBuilder sb = SpanBuilder.create(App.instance().getString(R.string.watch_toast2))
                                        .setForegroundColor(App.instance().getResources().getColor(R.color.meltezo_color), 15, 17);
                                ShareToast.showDelayed(App.instance(), sb.build(), true);
                            }

                        }
                    }
                } catch (Exception e) {
                }
                break;
            case "weixin://":  // 跳转到微信
                Intent intent_wx = new Intent();
                // Starts a fixed external package's launcher activity by explicit component.
                // NEW_TASK runs it as a separate task.
                ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                intent_wx.setAction("android.intent.action.MAIN");
                intent_wx.addCategory("android.intent.category.LAUNCHER");
                intent_wx.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent_wx.setComponent(cmp);
                fragment.startActivity(intent_wx);
                break;
            case "ne://open-settings":
                // -1 marks a missing or non-numeric taskId.
                int type = -1;
                try {
                    type = Integer.parseInt(map.get("taskId"));
                } catch (Exception e) {}
                fragment.open(Settings.newInstance(type));
                break;
            case "ne://autorun":
                // The helper may find no auto-start intent on this device, and then nothing opens.
                Intent intent_ir = PermissionHelper.findAutoStartIntent();
                if(intent_ir != null) {
                    fragment.startActivity(intent_ir);
                }
                break;
            case "ne://hot-search":  // 热搜
                EventHelper.openSearch();
                break;
            case "ne://tab-hot-article":  // 热文
                if (!closeFirst) fragment.close();
                EventHelper.openHotArticle();
                break;
            case "ne://bind-phone":  // 绑定手机
                fragment.open(SetPasswordOrBindPhone.newInstance(false));
                break;
            case "ne://my-interest":  // 我感兴趣的
                fragment.open(ReadInterest.newInstance(true));
                break;
            case "ne://app-detail": // 应用权限
                AppUtils.openAppSettings();
                break;
            case "ne://account-alipay":
                int price = 0;
                try {
                    // A productPrice of 50 or more sets both flags of the account screen. A
                    // missing or non-numeric price stays 0, so both flags are false.
                    price = Integer.parseInt(map.get("productPrice"));
                    Integer.parseInt(map.get("taskType"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                fragment.open(AliInfo.newInstance(price >= 50, price >= 50).setResultListener(new ControllerState.ResultListener() {
                    @Override
                    public void onResult(ControllerState.ResultHolder resultHolder) {
                        // After the account screen returns, a web-page fragment reloads its page.
                        if (fragment instanceof BrowserTXW) {
                            ((BrowserTXW) fragment).reloadWebView();
                        }
                    }
                }));
                break;
            case "ne://account-wechat":
                int price1 = 0;
                try {
                    price1 = Integer.parseInt(map.get("productPrice"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                fragment.open(WxInfo.newInstance(price1 >= 50, price1 >= 50).setResultListener(new ControllerState.ResultListener() {
                    @Override
                    public void onResult(ControllerState.ResultHolder resultHolder) {
                        if (fragment instanceof BrowserTXW) {
                            ((BrowserTXW) fragment).reloadWebView();
                        }
                    }
                }));
                break;
            case "ne://setting-whitelist":
                // -1 marks a missing or non-numeric taskId, and in that case no pending task is
                // stored. The click is logged either way.
                int id = -1;
                try {
                    id = Integer.parseInt(map.get("taskId"));
                } catch (Exception e) {
                    e.printStackTrace();
                    id = -1;
                }
                if (id != -1 && fragment instanceof BrowserTask) {
                    ((BrowserTask) fragment).setPendingTaskId(id);
                }
                EventLogger.logClick("任务大厅", "幸运红包任务点击");
                break;
            case "ne://user-info":
                fragment.open(PersonalCenter.newInstance(true));
                break;
            case "ne://prentices":
                fragment.open(ApprenticesIndex.newInstance(map.get("url")));
                break;
            case "ne://mini-program-list":
                fragment.open(MiniProgramIndex.newInstanceWithId(map.get("taskId")));
                break;
            case "ne://wechat-service":
                try {
                    // Integer.valueOf throws NumberFormatException for a missing or non-numeric
                    // taskId. It is caught here, so no screen opens.
                    fragment.open(WechatService.newInstance(Integer.valueOf(map.get("taskId"))));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
            case "ne://share-task":
                // Unlike the other remote routes, this subscriber receives the fragment's
                // lifecycle.
                UserRemote.getInstance().getShareTask().subscribe(new ResponseSubscriber(fragment.lifecycle) {
                    @Override
                    public void onSuccess(Object o) {
                        this.showShareTask((VmShareTask)o);
                    }

                    public void showShareTask(VmShareTask shareTask) {
                        new ShareTaskDialog(fragment, shareTask).show();
                    }
                });
                break;
            case "ne://xianwan":
                // The url is decoded here a second time, on top of the decoding in parseParam.
                // Escapes therefore have to arrive double-encoded to survive as text.
                fragment.open(BrowserXianwan.newInstance(URLDecoder.decode(map.get("url"))));
                break;
            case "ne://tab-profile":
                if (!closeFirst) fragment.close();
                EventHelper.openWallet();
                break;
            case "ne://browser-download":
                // Holds the url parameter, which is decoded a second time below, as in the xianwan
                // case.
                String ua = map.get("url");
                String taskId = map.get("taskId");
                // The task pairs the configured browser download url with a fixed package name and
                // the link's taskId.
                TaskItem task = new TaskItem(ConfigHolder.getConf().browserUrl, "com.huoguo.browser", taskId);
                fragment.open(BrowserDownload.newInstance(URLDecoder.decode(ua), task));
                break;
            case "ne://turntable":
                BrowserTurntable.open(fragment, map.get("url"));
                break;
            case "ne://walk-earn":
                fragment.open(WalkEarn.newInstance().setResultListener(new ControllerState.ResultListener() {
                    @Override
                    public void onResult(ControllerState.ResultHolder result) {
                        // Closes the caller only when the result succeeds and closeFirst is false.
                        if (result.isSuccess() && !closeFirst) {
                            fragment.close();
                        }
                    }
                }));
                EventLogger.logClick("收徒赚钱页", "走路赚钱");
                break;
            case "ne://wake-task":
                fragment.open(ADCpa.newInstance());
                break;
            case "ne://login":
                fragment.open(Guide1.newInstance(true));
                break;
            case "ne://alert": // 弹框
                String title = map.get("title");
                String content = map.get("msg");
                String button = map.get("button");
                final String url2 = map.get("url");
                final String remotePage = map.get("remotePage");
                final String remoteName = map.get("remoteName");
                final String source = map.get("source");
                boolean cancelable;
                try {
                    cancelable = Boolean.parseBoolean(map.get("closeable"));
                } catch (Exception e) {
                    e.printStackTrace();
                    cancelable = true;
                }
                // The dialog appears only when both url and msg are present. title and button may
                // be null.
                if (url2 != null && content != null) {
                    OverlayHelper.showAlert(fragment, title, content, button, cancelable, new Action() {
                        @Override
                        public void onAction() {
                            // The button sends url2 back through handleUrl with the same
                            // closeFirst. If that does not handle it and it is not http(s), such
                            // as another app's custom scheme, it goes to the system as a VIEW
                            // intent. An http(s) url instead shows an error toast and opens
                            // nothing.
                            if (!UrlRouter.handleUrl(fragment, url2, closeFirst)) {
                                if (!isHttpUrl(url2)) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url2));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    try {
                                        fragment.startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    ToastUtils.showShort("配置错误");
                                }
                            }
                            // The click is reported only when both remote page and remote name are
                            // given. source may be null.
                            if(StringUtil.isNotEmpty(remotePage) && StringUtil.isNotEmpty(remoteName)) {
                                EventLogger.clickBuilder(remotePage, remoteName)
                                        .putString("source", source)
                                        .report();
                            }
                        }
                    });
                }
                break;
            case "ne://super-download":
                fragment.open(AdSuperDownload.newInstance());
                break;
            case "ne://tt-game":
                fragment.open(TtGame.newInstanceWithId(map.get("taskId")));
                break;
            case "ne://yomob":
                if (fragment instanceof BrowserTask) {
                    // The WXAppID parameter is passed as the ad id.
                    String id2 = map.get("WXAppID");
                    ((BrowserTask) fragment).loadYomobAd(id2);
                }
                break;
            case "ne://face-to-face":
                ShareService.getInstance().getShareConfig("ma_erweima", "ne_maerweima",
                        VmShareList.Share.buildCommonParams())
                        .subscribe(new ResponseSubscriber(null) {
                            @Override
                            public void onSuccess(Object o) {
                                showShareQr((VmShareList.Share) o);
                            }

                            public void showShareQr(VmShareList.Share share) {
                                JsBridgeData data = new JsBridgeData("getQrCodeUrl");
                                data.path = share.getShareUrl();
                                // Passes the share url to the web page through bridge data under
                                // the getQrCodeUrl action, with the close button hidden.
                                fragment.open(BrowserTXW.ofUrlWithData(UrlBuilder.of(ServerUrls.getFaceToFaceShareUrl())
                                        .appendCommonParams().getUrl(), data).setShowCloseButton(false));
                            }

                            @Override
                            public void onApiError(ApiError apiError) {
                                super.onApiError(apiError);
                            }
                        });
                break;
            case "ne://stock":
                // The page url comes from server config with the common parameters appended.
                fragment.open(BrowserStock.create(UrlBuilder.of(ServerUrls.getAllPeopleStockUrl()).appendCommonParams().getUrl(), false));
                break;
            case "ne://wandoujia-ad":
                if (fragment instanceof BrowserTask) {
                    String task_id = map.get("taskId");
                    // The action is dispatched only when a taskId was given.
                    if (task_id != null) {
                        ((BrowserTask) fragment).dispatchAction(task_id);
                    }
                }
                break;
            case "ne://mini-program-web": //小程序http跳转web插件
                if (map != null)
                    fragment.open(BrowserMiniProgram.create(map.get("url"), map.get("mid"), map.get("key")));
                break;
            case "ne://appactive":
                String link = map.get("link");
                String taskid = map.get("taskId");
                String packageName = map.get("packagename");
                String stayTime = map.get("time");
                if (fragment instanceof BrowserTask
                            && !TextUtils.isEmpty(link) && !TextUtils.isEmpty(taskid)
                            && !TextUtils.isEmpty(packageName)) {
                    // link arrives Base64-encoded without padding, and the decoded text is itself
                    // URL-encoded. It is decoded in that order, Base64 first and then UTF-8 URL
                    // decoding.
                    String linkDecode = new String(Base64.decode(link, Base64.NO_PADDING));//解码
                    try {
                        linkDecode = URLDecoder.decode(linkDecode,"utf-8");
                        int pageStayTime ;
                        // A missing or zero time becomes 10, so no time or time=0 gives 10 while
                        // time=30 gives 30. A non-numeric time is caught and nothing opens.
                        pageStayTime  = TextUtils.isEmpty(stayTime) ? 0 : Integer.parseInt(stayTime);
                        if(pageStayTime == 0) pageStayTime = 10;
                        ((BrowserTask) fragment).openAppAndActivate(linkDecode, packageName, taskid, pageStayTime);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (NumberFormatException e){
                        e.printStackTrace();
                    }
                }
                break;
            case "ne://require-read":
                try{
                    int typeRead =  Integer.parseInt(map.get("type"));
                    // Types 1 and 2 each show the read dialog with their own type. Other values
                    // and parse failures do nothing.
                    if(typeRead == 1){
                        OverlayDialogs.showReadNews(fragment, typeRead, closeFirst);
                    }
                    else if(typeRead == 2){
                        OverlayDialogs.showReadNews(fragment, typeRead, closeFirst);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case "ne://jump-browser":
                String urlBrowser = map.get("url");
                openInBrowser(Uri.parse(urlBrowser));
                break;
            case "ne://welfaremall":  // 福利商城
                fragment.open(BrowserWelfareMall.newInstance());
                break;
            default:
                handled = false;
        }
        return handled;
    }

    public static void handleMessage(BaseFragment fragment, String url,
                                     VmMessages.Message msg, int redEnvelopeCode, boolean closeFirst) {
        // Order matters. A url containing accept_apprentice opens the master page, even when it is
        // http. Other http(s) links open the reward browser with common parameters appended and
        // the message's title and body. Everything else goes to handleUrl, and its result is not
        // used.
        if (url.contains("accept_apprentice")) {
            fragment.open(BrowserMaster.newInstance());
        } else if(isHttpUrl(url)){
            PushMsg m = new PushMsg();
            m.url = UrlBuilder.of(url).appendCommonParams().getUrl();
            m.title = msg.title;
            m.content = msg.body;
            fragment.open(BrowserMessageReward.open(m, redEnvelopeCode));
        } else {
            handleUrl(fragment, url, closeFirst);
        }
    }

    public static boolean isHttpUrl(String url) {
        if (StringUtil.isNotEmpty(url)) {
            url = url.toLowerCase();
            return url.startsWith("http://") || url.startsWith("https://");
        }
        return false;
    }

    public static boolean isNeScheme(String url) {
        // Case-sensitive prefix test, unlike isHttpUrl.
        return url != null && url.startsWith("ne://");
    }

    private static String extractParams(String url, HashMap<String, String> ret) {
        // Splits only at the first '?', so anything after it, including a later '?', is parsed as
        // parameters. A url with no '?' comes back unchanged and adds nothing to the map.
        if (url.contains("?")) {
            String after = url.substring(0, url.indexOf("?"));
            String param = url.substring(url.indexOf("?") + 1, url.length());
            // Pairs are split on '&'. An empty piece such as the one in "a=1&&b=2" has no '=' and
            // is skipped by parseParam.
            if (param.contains("&")) {
                for (String s : param.split("&")) {
                    parseParam(s, ret);
                }
            } else {
                parseParam(param, ret);
            }
            url = after;
        }
        return url;
    }

    private static void parseParam(String str, HashMap<String, String> ret) {
        // Only the first two pieces are used, so a value containing '=' is cut there: "k=a=b"
        // stores "a". A pair like "k" or "k=" stores nothing, and a repeated key overwrites the
        // earlier value.
        String[] lt = str.split("=");
        try {
            if (lt.length > 1) {
                // URLDecoder turns '+' into a space and %XX into characters. The one-argument form
                // uses the platform default charset.
                ret.put(lt[0], URLDecoder.decode(lt[1]));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // If decoding fails, every '%' not followed by two hex digits is escaped to "%25"
                // and decoding is retried. For example, "50%off" becomes "50%25off" and decodes to
                // "50%off". If the retry also fails, the key is left out.
                String s1 = lt[1].replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                ret.put(lt[0], URLDecoder.decode(s1));
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * 调整系统浏览器 原生 > qq
     */

    public static void openInBrowser(Uri uri) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Prefers the stock system browser activity, then a second known browser. If neither
            // is installed, the plain VIEW intent is left for the system to resolve.
            if (AppUtils.isActivityInstalled("com.android.browser",
                    "com.android.browser.BrowserActivity")) {
                intent.setClassName("com.android.browser",
                        "com.android.browser.BrowserActivity");
            } else if (AppUtils.isActivityInstalled("com.tencent.mtt",
                    "com.tencent.mtt.MainActivity")) {
                intent.setClassName("com.tencent.mtt",
                        "com.tencent.mtt.MainActivity");
            }
            // Started from the application context, which is why NEW_TASK is set above.
            App.instance().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
