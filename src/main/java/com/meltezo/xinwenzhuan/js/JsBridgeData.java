/*
 * Turns a JSON message from a web page into a native action and, where the page waits for an
 * answer, replies through a JsBridgeResponder. A message is read with parse into func, path and a
 * params map. dispatch then switches on func and, depending on the case, opens screens on the
 * given fragment, shows share or login overlays, starts uploads and share-config requests, or
 * answers at once. Many cases act only when the fragment is a particular browser screen and
 * otherwise do nothing. Replies reuse this class through putParam and toJson, so the same message
 * shape travels both ways.
 */
package com.meltezo.xinwenzhuan.js;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.android.jsbridge.JsBridgeResponder;
import com.android.lib_http.BaseResponse;
import com.android.lib_http.ParamsBuilder;
import com.android.lib_http.ApiError;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.controller.BaiChuanProxyActivity;
import com.meltezo.xinwenzhuan.controller.BrowserDDZ;
import com.meltezo.xinwenzhuan.controller.BrowserGame;
import com.meltezo.xinwenzhuan.controller.BrowserHuoguo;
import com.meltezo.xinwenzhuan.controller.BrowserMaster;
import com.meltezo.xinwenzhuan.controller.BrowserReadTask;
import com.meltezo.xinwenzhuan.controller.BrowserStock;
import com.meltezo.xinwenzhuan.controller.BrowserTXW;
import com.meltezo.xinwenzhuan.controller.BrowserTask;
import com.meltezo.xinwenzhuan.controller.BrowserWelfareMall;
import com.meltezo.xinwenzhuan.controller.FeedBackActivity;
import com.meltezo.xinwenzhuan.controller.PickImgActivity;
import com.meltezo.xinwenzhuan.controller.ShareSms;
import com.meltezo.xinwenzhuan.controller.ad.BrowserDownload;
import com.meltezo.xinwenzhuan.controller.ad.BrowserMiniProgramAD;
import com.meltezo.xinwenzhuan.controller.ad.turntable.BrowserTurntable;
import com.meltezo.xinwenzhuan.controller.setting.SetPasswordOrBindPhone;
import com.meltezo.xinwenzhuan.helper.AppUtils;
import com.meltezo.xinwenzhuan.helper.BitmapUtils;
import com.meltezo.xinwenzhuan.helper.CalendarReminderHelper;
import com.meltezo.xinwenzhuan.helper.ClipboardHelper;
import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.helper.EventHelper;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.ImageLoader;
import com.meltezo.xinwenzhuan.helper.LocationManager;
import com.meltezo.xinwenzhuan.helper.OverlayHelper;
import com.meltezo.xinwenzhuan.helper.PackageHelper;
import com.meltezo.xinwenzhuan.helper.RequestSigner;
import com.meltezo.xinwenzhuan.helper.ServerUrls;
import com.meltezo.xinwenzhuan.helper.ShareActions;
import com.meltezo.xinwenzhuan.helper.ShareHelper;
import com.meltezo.xinwenzhuan.helper.UriHelper;
import com.meltezo.xinwenzhuan.helper.UrlBuilder;
import com.meltezo.xinwenzhuan.helper.Helpers.PrefKeys;
import com.meltezo.xinwenzhuan.js.model.CpwShare;
import com.meltezo.xinwenzhuan.model.DownloadInfo;
import com.meltezo.xinwenzhuan.model.VmPShare;
import com.meltezo.xinwenzhuan.overlay.BindPhoneOverlay;
import com.meltezo.xinwenzhuan.overlay.GcwShareGameOverlay;
import com.meltezo.xinwenzhuan.overlay.GoodsShareOverlay;
import com.meltezo.xinwenzhuan.overlay.InviteShareOverlay;
import com.meltezo.xinwenzhuan.overlay.InviteShareOverlay2;
import com.meltezo.xinwenzhuan.overlay.OverlayDialogs2;
import com.meltezo.xinwenzhuan.overlay.ShareGameOverlay;
import com.meltezo.xinwenzhuan.overlay.TestShareOverlay;
import com.meltezo.xinwenzhuan.remote.api.AdApi;
import com.meltezo.xinwenzhuan.remote.api.ShareService;
import com.meltezo.xinwenzhuan.remote.api.UploadApi;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmShareList;
import com.meltezo.xinwenzhuan.remote.model.VmTask;
import com.meltezo.xinwenzhuan.remote.model.VmUploadResult;
import com.meltezo.xinwenzhuan.remote.model.VmWechatGroup;
import com.meltezo.xinwenzhuan.remote.model.ad.VmDDZAdInfo;
import com.meltezo.xinwenzhuan.utils.ActivityUtils;
import com.meltezo.xinwenzhuan.wechat.MiniProgramLauncher;
import com.galriria.base.ActionCallback;
import com.galriria.base.Callback;
import com.galriria.base.config.ChannelConstants;
import com.galriria.base.permission.PermissionCallback;
import com.galriria.base.permission.CalendarPermission;
import com.galriria.base.controller.BaseActivity;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.controller.ControllerState;
import com.galriria.base.helper.DateTimeUtils;
import com.galriria.base.helper.GsonUtils;
import com.galriria.base.helper.LogUtils;
import com.galriria.base.helper.Pref;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.StringUtil;
import com.galriria.base.proguard.Keep;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * data bridge for js interactions
 */
public class JsBridgeData implements Keep {
    /**
     * Name of the action requested by the page. dispatch switches on it and returns at once when
     * it is null or empty, which is also the state of an object produced by a failed parse.
     */
    public String func;
    /**
     * Free-form target used by several actions: a page URL to open, a feedback URL, a download
     * page, or, for the reply cases, the value handed back to the page.
     */
    public String path;
    /**
     * Action arguments as decoded by Gson from the message. Values arrive as whatever the JSON
     * held: strings, numbers (decoded as Double), booleans, lists or maps, and each case casts
     * what it reads. Stays null until a message carries params or putParam is called.
     */
    private Map<String, Object> params;

    /**
     * Performs the action named by func against fragment, reading arguments from this object's
     * params. responder is used only by cases that answer the page, data is a separate message
     * whose path some cases return or use, and next_step controls whether bindPhone keeps the
     * current page open. Cases that call back asynchronously capture fragment and responder, so
     * those replies arrive after this method has returned. An unknown func falls to the default
     * branch and does nothing.
     */
    public <F extends BaseFragment> void dispatch(final F fragment,
                                                  final JsBridgeResponder responder,
                                                  JsBridgeData data,
                                                  boolean next_step) {
        // An empty func, such as the one left by a parse failure, means there is nothing to
        // dispatch.
        if (StringUtil.isEmpty(func))
            return;
        switch (func) {
            // Opens path in a new in-app web page. Nothing happens when path is empty.
            case "callZhuanWebWiew":
                if (StringUtil.isNotEmpty(path)) {
                    fragment.open(BrowserTXW.ofUrl(path));
                }
                break;
            case "ReadArticle":
                final String taskId = (String) getParam("taskId");
                final String url = (String) getParam("url");
                // The page sends the reading duration as text. It is parsed as an integer when
                // present, so "30" gives 30 seconds, while a missing or empty value falls back to
                // 60.
                String secondStr = (String) getParam("second");
                final int second;
                if (StringUtil.isNotEmpty(secondStr))
                    second = Integer.parseInt(secondStr);
                else
                    second = 60;
                String desc = (String) getParam("desc");
                // There are two ways to skip the intro dialog for a task: a permanent per-task
                // flag, or a stored day-of-year equal to today's. For example, if the dialog was
                // confirmed on day 120 for task 7, any further ReadArticle for task 7 on day 120
                // opens the article directly.
                boolean dont_tip = Pref.getBoolean("READ_TASK_DONT_TIP" + taskId, false);
                final int day_of_year = DateTimeUtils.create().getDayOfYear();
                int read_task_dont_tip_todata = Pref.getInt(PrefKeys.readTaskDontTipKey() + taskId, 0);
                if (dont_tip || day_of_year == read_task_dont_tip_todata) {
                    // The article opens in the external browser, and the hosting screen then
                    // starts tracking reading time so the reward can be checked. Only BrowserTask
                    // and BrowserStock screens take part, each through its own follow-up call.
                    UriHelper.openInBrowser(Uri.parse(url));
                    if (fragment instanceof BrowserTask) {
                        BrowserTask browserTask = (BrowserTask) fragment;
                        // A minimal task record holding only the jump URL and the numeric id is
                        // what the screen's timer receives. taskId must be a decimal string here
                        // for parseInt.
                        VmTask vmTask = new VmTask();
                        vmTask.h5Jump = url;
                        vmTask.taskId = Integer.parseInt(taskId);
                        browserTask.setTask(vmTask, second);
                        browserTask.startReadingTimer();
                    } else if (fragment instanceof BrowserStock) {
                        BrowserStock browserStock = (BrowserStock) fragment;
                        VmTask vmTask = new VmTask();
                        vmTask.h5Jump = url;
                        vmTask.taskId = Integer.parseInt(taskId);
                        browserStock.setTask(vmTask, second);
                        browserStock.scheduleTaskCheck();
                    }
                } else {
                    // Same value as second, captured by the dialog callback below.
                    final int finalSecond = second;
                    // Shows the intro dialog first. Only when the user confirms does the callback
                    // record today, open the article and start the same tracking as the direct
                    // path above. Without confirmation nothing is stored, so the dialog appears
                    // again next time.
                    OverlayDialogs2.showReadTask(fragment, taskId, second, new ActionCallback() {
                        @Override
                        public void call() {
                            // Stores today's day-of-year under the task's key. This is what lets
                            // the check above skip the dialog for the rest of the day.
                            Pref.edit().putInt(PrefKeys.readTaskDontTipKey() + taskId, day_of_year).apply();
                            UriHelper.openInBrowser(Uri.parse(url));
                            if (fragment instanceof BrowserTask) {
                                BrowserTask browserTask = (BrowserTask) fragment;
                                VmTask vmTask = new VmTask();
                                vmTask.h5Jump = url;
                                vmTask.taskId = Integer.parseInt(taskId);
                                browserTask.setTask(vmTask, finalSecond);
                                browserTask.startReadingTimer();
                            } else if (fragment instanceof BrowserStock) {
                                BrowserStock browserStock = (BrowserStock) fragment;
                                VmTask vmTask = new VmTask();
                                vmTask.h5Jump = url;
                                vmTask.taskId = Integer.parseInt(taskId);
                                browserStock.setTask(vmTask, finalSecond);
                                browserStock.scheduleTaskCheck();
                            }
                        }
                    }, desc);
                }
                break;
            case "readAppArticle":
                // Opens an in-app reading task page with the task's id, duration in seconds, gold
                // amount, title and description. Any exception while reading or converting the
                // params, such as a non-numeric second, ends the case silently without opening a
                // page.
                try {
                    String id1 = (String) getParam("taskId");
                    String url1 = (String) getParam("url");
                    String time1 = (String) getParam("second");
                    String coin1 = (String) getParam("gold");
                    String title = (String) getParam("title");
                    String desc2 = (String) getParam("desc");
                    fragment.open(BrowserReadTask.create(url1, id1,
                            Integer.valueOf(time1), coin1, title, desc2));
                } catch (Exception e) {
                }
                break;
            case "closeCurPage":
                if (fragment != null) {
                    fragment.close();
                }
                break;
            case "getUserDeviceInfo":
                // Answers right away with a JSON description of the device; see sendDeviceInfo.
                sendDeviceInfo(responder);
                break;
            case "inviteShare":
                new InviteShareOverlay2(fragment).show();
                break;
            case "masterShare":
                new InviteShareOverlay(fragment);
                break;
            // Hands the three short links from the page to a BrowserTXW screen, which chooses
            // among them; other screen types ignore the request. pBuyForSign below passes the same
            // three params to a different method of that screen.
            case "pBuy":
                if (fragment instanceof BrowserTXW) {
                    BrowserTXW browserTXW = (BrowserTXW) fragment;
                    browserTXW.jumpToWechatOrLink(
                            (String) getParam("mobile_short_url"),
                            (String) getParam("we_app_web_view_short_url"),
                            (String) getParam("short_url")
                    );
                }
                break;
            case "pBuyForSign":
                if (fragment instanceof BrowserTXW) {
                    ((BrowserTXW) fragment).jumpToAlternateOrLink(
                            (String) getParam("mobile_short_url"),
                            (String) getParam("we_app_web_view_short_url"),
                            (String) getParam("short_url")
                    );
                }
                break;
            case "pShare":
                // The share payload arrives as a JSON string inside params and is decoded
                // separately into VmPShare. A payload that cannot be decoded, or a fragment that
                // is no longer alive, shows a failure toast and ends dispatch.
                String shareStr = (String) getParam("share");

                VmPShare share = GsonUtils.fromJson(shareStr,
                        VmPShare.class);
                if (share == null || !ActivityUtils.isAlive(fragment)) {
                    ToastUtils.showShort("分享失败");
                    return;
                }
                new GoodsShareOverlay(fragment, share);
                break;
            case "getWechatQrCode":
            case "getQrCodeUrl":
                // Replies with the path of the data argument, not of this object. The face branch
                // of callShareChannel builds a getQrCodeUrl message holding a share URL and
                // attaches it to the page it opens.
                if (data != null) {
                    responder.respond(data.path);
                }
                break;
            case "uploadImg":
                // The pick result is delivered through a static callback on PickImgActivity, so
                // the callback is registered before that activity is started. The page gets "back"
                // on cancel, upload error or a non-zero result code, and the uploaded value on
                // success.
                PickImgActivity.setImgPickCall(new Callback<Intent>() {
                    @Override
                    public void onResult(Intent data) {
                        Uri uri = data == null ? null : data.getData();
                        if (uri == null) {
                            responder.respond("back");
                        } else {
                            // Resolves the picked content URI to a file path and uploads that file
                            // to a fixed upload endpoint from ServerUrls.
                            String path = AppUtils.getPathFromUri(uri);
                            UploadApi.getInstance().uploadImage(ServerUrls.getTwConsumerUploadUrl(), new File(path))
                                    .subscribe(new ResponseSubscriber<VmUploadResult>(null) {
                                        @Override
                                        public void onApiError(ApiError err) {
                                            responder.respond("back");
                                        }

                                        @Override
                                        public void onSuccess(VmUploadResult data) {
                                            // A result code of 0 means the upload succeeded and
                                            // value holds the answer for the page. Any other code
                                            // is reported as "back".
                                            if (data.code == 0) {
                                                responder.respond(data.value);
                                            } else {
                                                responder.respond("back");
                                            }
                                        }
                                    });
                        }
                    }
                });
                BaseActivity activity = fragment.getHostActivity();
                activity.startActivity(new Intent(activity, PickImgActivity.class));
                break;
            case "JSBridgeUploadImg":
                // Same pick-and-upload flow as uploadImg, except that the page names the endpoint
                // and the form field key. Both must be non-empty; otherwise a toast is shown and
                // dispatch ends without starting the picker.
                String uploadUrl = (String) getParam("uploadUrl");
                final String fileName = (String) getParam("fileName");
                if (StringUtil.isEmpty(uploadUrl) || StringUtil.isEmpty(fileName)) {
                    ToastUtils.showShort("数据异常");
                    return;
                }
                PickImgActivity.setImgPickCall(new Callback<Intent>() {
                    @Override
                    public void onResult(Intent data) {
                        Uri uri = data == null ? null : data.getData();
                        if (uri == null) {
                            responder.respond("back");
                        } else {
                            String path = AppUtils.getPathFromUri(uri);
                            UploadApi.getInstance().uploadFileWithKey(
                                    uploadUrl, fileName, new File(path))
                                    .subscribe(new ResponseSubscriber<BaseResponse>(null) {
                                        @Override
                                        public void onApiError(ApiError err) {
                                            responder.respond("back");
                                        }

                                        @Override
                                        public void onSuccess(BaseResponse resp) {
                                            // On success the page receives the response's result
                                            // object, cast to String.
                                            responder.respond((String) resp.result);
                                        }
                                    });
                        }
                    }
                });
                BaseActivity activity1 = fragment.getHostActivity();
                activity1.startActivity(new Intent(activity1, PickImgActivity.class));
                break;
            case "nativeUserInfo":
                // Builds the user context a page needs to make its own signed requests: id,
                // ticket, a fixed version string, server environment and signatures from
                // RequestSigner. Two flags are encoded as "1" or "0": one for a restricted region
                // and one for anonymous login. The map is serialised with Gson and returned as one
                // JSON string.
                Map<String, Object> parameters = ParamsBuilder.create()
                        .add("userId", App.userId())
                        .add("ticket", App.ownerInfo().getTicket())
                        .add("version", "3.5.5.5")
                        .add("env", ServerUrls.getEnvName())
                        .add("baseKey", RequestSigner.buildOwnerSign())
                        .add("region", App.ownerInfo().isRestrict() ? "1" : "0")
                        .add("anomy", App.isAnonymous() ? "1" : "0")
                        .add("mobile", App.mobile())
                        .add("u-key", RequestSigner.buildNetworkSign(6))
                        .build();
                String res = GsonUtils.getGson().toJson(parameters);
                responder.respond(res);
                break;
            case "gameShare":
                new ShareGameOverlay(fragment).show();
                break;
            case "testShare":
                new TestShareOverlay(fragment).show();
                break;
            case "feedbackXN":
                // Opens the feedback activity with path as its URL extra. This needs a fragment, a
                // non-empty path and a host activity attached to the fragment.
                if (fragment != null && StringUtil.isNotEmpty(path)) {
                    BaseActivity baseActivity = fragment.getHostActivity();
                    if (baseActivity != null) {
                        Intent intent = new Intent(baseActivity, FeedBackActivity.class);
                        intent.putExtra(FeedBackActivity.EXTRA_URL, path);
                        baseActivity.startActivity(intent);
                    }
                }
                break;
            case "shareCicrleLuckyTask":
                // Stops with a toast when AppUtils reports the messaging app as not installed,
                // before any network request is made.
                if (!AppUtils.isWeChatInstalled()) {
                    ToastUtils.showShort("未安装微信");
                    return;
                }
                // Fetches the share configuration for a fixed channel and pool. The fragment's
                // loading view is shown from onStart until an error or a success arrives.
                ShareService.getInstance().getShareConfig("luckyshare_wechatmoment", "ne_luckywechat",
                        VmShareList.Share.buildCommonParams())
                        .subscribe(new ResponseSubscriber<VmShareList.Share>(null) {

                            @Override
                            public void onStart() {
                                super.onStart();
                                fragment.getLoadingView().show();
                            }

                            @Override
                            public void onApiError(ApiError error) {
                                super.onApiError(error);
                                fragment.getLoadingView().hide();
                            }

                            @Override
                            public void onSuccess(VmShareList.Share vmShare) {
                                fragment.getLoadingView().hide();
                                // A remote config flag picks the share style: poster sharing when
                                // isShareToFriend is set, otherwise the extended share flow.
                                if (ConfigHolder.getConf().isShareToFriend) {
                                    ShareHelper.dispatchSharePoster(fragment, vmShare);
                                } else {
                                    ShareHelper.dispatchShareExtended(fragment, vmShare);
                                }
                            }
                        });
                break;
            case "adTracks":
                // trackUrls is a JSON array, which Gson decodes into a List that is handed to
                // AdApi as a whole.
                List<String> trackUrls = (List<String>) getParam("trackUrls");
                AdApi.getInstance().sendTrackingUrls(trackUrls);
                break;
            case "bindWeixin":
                if (fragment instanceof BrowserTXW) {
                    ((BrowserTXW) fragment).loginWechat();
                }
                break;
            case "wxUserBindMobile":
                // Opens the bind-phone screen. When it returns any result, a BrowserTXW host
                // reloads its web view so the page reflects the new binding.
                fragment.open(
                        SetPasswordOrBindPhone.newInstance(false).setResultListener(new ControllerState.ResultListener() {
                            @Override
                            public void onResult(ControllerState.ResultHolder result) {
                                if (fragment instanceof BrowserTXW)
                                    ((BrowserTXW) fragment).reloadWebView();
                            }
                        })
                );
                break;
            case "removeNotification":
                try {
                    // Type "1" hides the task-tab pointer. Type "2" hides the stock tab tip and
                    // then requests stock data. Other values do nothing, and exceptions here are
                    // only printed.
                    String type = (String) getParam("type");
                    if (StringUtil.isEqual("1", type)) {
                        EventHelper.hideHomeTabTaskPointer();
                    } else if (StringUtil.isEqual("2", type)) {
                        EventHelper.hideHomeTabStockTip();
                        EventHelper.getStock();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "callShareIncome":
                // Shares remote content for the given channel and pool, with the page's image and
                // empty extra share params. from is checked only afterwards: "bless" on a
                // BrowserTXW host schedules a reward check with the value 10.
                String chName = (String) getParam("chName");
                String poolName = (String) getParam("poolName");
                String app1 = (String) getParam("app");
                String img = (String) getParam("img");
                String from = (String) getParam("from");
                ShareHelper.shareRemoteContent(fragment, chName, poolName, app1, img, "");
                if ("bless".equals(from) && fragment instanceof BrowserTXW) {
                    ((BrowserTXW) fragment).delayRewardCheck(10);
                }
                break;
            case "callShareChannel":
                String chName1 = (String) getParam("chName");
                String poolName1 = (String) getParam("poolName");
                String app = (String) getParam("app");
                String shareParams = (String) getParam("shareParams");
                // Branches on the target app name. Values other than the listed ones do nothing.
                switch (app) {
                    case "sms":
                        fragment.open(ShareSms.newInstance());
                        break;
                    case "moment":
                    case "wechat":
                    case "qq":
                    case "qzone":
                        // Clears the master screen's pending-share flag before the share starts.
                        if (fragment instanceof BrowserMaster) {
                            ((BrowserMaster) fragment).awaitingShareResult = false;
                        }
                        ShareHelper.shareRemoteContent(fragment, chName1, poolName1, app, "", shareParams);
                        break;
                    case "face":
                        // The face-to-face share first fetches the share config. It then opens the
                        // face-to-face page with common params appended and no close button,
                        // attaching a getQrCodeUrl message whose path is the fetched share URL.
                        ShareService.getInstance().getShareConfig(chName1, poolName1, VmShareList.Share.buildCommonParams())
                                .subscribe(new ResponseSubscriber<VmShareList.Share>(null) {
                                    @Override
                                    public void onApiError(ApiError error) {
                                        super.onApiError(error);
                                        fragment.getLoadingView().hide();
                                    }

                                    @Override
                                    public void onSuccess(VmShareList.Share vmShare) {
                                        fragment.getLoadingView().hide();
                                        JsBridgeData data2 = new JsBridgeData("getQrCodeUrl");
                                        data2.path = vmShare.getShareUrl();
                                        fragment.open(BrowserTXW.ofUrlWithData(
                                                UrlBuilder.of(ServerUrls.getFaceToFaceShareUrl()).appendCommonParams().getUrl(),
                                                data2
                                        ).setShowCloseButton(false));
                                    }

                                    @Override
                                    public void onStart() {
                                        super.onStart();
                                        fragment.getLoadingView().show();
                                    }
                                });
                        break;
                }
                break;
            case "callSignInShare":
                try {
                    // Numeric params arrive from Gson as Double, so signDay is cast to double and
                    // truncated; for example, 7.0 gives day 7. A missing or non-boolean modelBool,
                    // or a wrong type for signDay, throws and is caught below, so no share starts.
                    int signDay = Double.valueOf((double) getParam("signDay")).intValue();
                    boolean modelBool = (boolean) getParam("modelBool");
                    ShareService.getInstance().getShareConfig("qiandao_wechatmoment", "ne_qiandaomoment",
                            VmShareList.Share.buildCommonParams())
                            .subscribe(new ResponseSubscriber<VmShareList.Share>(null) {
                                @Override
                                public void onSuccess(VmShareList.Share vmShare) {
                                    // A "weatherappid" share type uses dispatchShare or
                                    // dispatchShareAlt depending on modelBool. For other types,
                                    // modelBool true logs the event and shows the alternate
                                    // check-in overlay with the day count. modelBool false
                                    // requires the app to be installed: "dailyappid" then shows
                                    // the check-in overlay and any other type uses the extended
                                    // share. The share event is logged in the false branch even
                                    // when the app is missing.
                                    if ("weatherappid".equals(vmShare.getType())) {
                                        if (modelBool) {
                                            ShareHelper.dispatchShare(fragment, vmShare);
                                        } else {
                                            ShareHelper.dispatchShareAlt(fragment, vmShare);
                                        }
                                    } else {
                                        if (modelBool) {
                                            EventLogger.logShareMoments("签到分享页", "查看签到日签");
                                            ShareHelper.showCheckShareOverlayAlt(fragment, signDay, vmShare);
                                        } else {
                                            if (AppUtils.isWeChatInstalled()) {
                                                if (vmShare.type.equals("dailyappid")) {
                                                    ShareHelper.showCheckShareOverlay(fragment, signDay, vmShare);
                                                } else {
                                                    ShareHelper.dispatchShareExtended(fragment, vmShare);
                                                }
                                            } else {
                                                ToastUtils.showShort("未安装微信");
                                            }
                                            EventLogger.logShareMoments("签到分享页", "分享");
                                        }
                                    }
                                }
                            });
                } catch (Exception e) {
                    //类型解析错误
                }
                break;
            case "smallWechatWithdraw":
                // Passes productId to the bindWechat method of a BrowserTXW host; other screens
                // ignore the action.
                if (fragment instanceof BrowserTXW) {
                    String productId1 = (String) getParam("productId");
                    ((BrowserTXW) fragment).bindWechat(productId1);
                }
                break;
            case "bindPhone":
                // Opens the bind-phone screen. Unless next_step is true, the current page also
                // closes, so it is replaced rather than left underneath.
                fragment.open(SetPasswordOrBindPhone.newInstance(false));
                if (!next_step)
                    fragment.close();
                break;
            case "openHGBrowser":
                // The taskId param serves as the reward URL for this action.
                String htUrl = (String) getParam("taskId");
                //需要打开火锅浏览器
                if (AppUtils.isBrowserInstalled()) {
                    try {
                        String followBrowser = "HGBrowser://browser_home" + "?taoNewsUserId=" + App.userId();
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(followBrowser);
                        intent.setData(content_url);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        fragment.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (fragment instanceof BrowserTask) {
                        BrowserTask taskCenter = (BrowserTask) fragment;
                        taskCenter.delayReward(htUrl, false, 30);
                    }
                } else {
                    fragment.open(BrowserHuoguo.newInstance(path).setRewardUrl(htUrl).setShowCloseButton(false));
                }
                break;
            case "taskBoxShare":
                // Tells the task screen to run its refresh again after a box share.
                if (fragment instanceof BrowserTask) {
                    BrowserTask browserTask = (BrowserTask) fragment;
                    browserTask.initRefresh();
                }
                break;
            case "dailyShare":
                // This and the next three cases share through ShareActions with fixed channel and
                // pool names. wechatShareActivity and groupShareActivity run the same share.
                new ShareActions(fragment).shareAppToMoments("appshare_wechatmoment", "ne_daliymoment");
                break;
            case "qqShareActivity":
                new ShareActions(fragment).shareToQq("928actgame_qq", "ne_holidayqq");
                break;
            case "momentShareActivity":
                new ShareActions(fragment).shareToMoments("928actgame_wechatmoment", "ne_holidaywechat");
                break;
            case "wechatShareActivity":
            case "groupShareActivity":
                //打开分享 (群)
                new ShareActions(fragment).shareToWeChat("928actgame_wechat", "ne_holidaywechat");
                break;
            case "showVoteShareOverlay":
                new GcwShareGameOverlay(fragment).show();
                break;
            case "showAnymousLoginOverlay":
                OverlayHelper.showLoginPrompt(fragment);
                break;
            case "showInputSMSCodeOverlay":
                // isWechat is unboxed from params, so it must be present as a JSON boolean. The
                // overlay receives all six values.
                String productId = (String) getParam("productId");
                String mobile = (String) getParam("mobile");
                String productType = (String) getParam("productType");
                String shopUrl = (String) getParam("shopUrl");
                String realName = (String) getParam("realName");
                boolean isWechat = (boolean) getParam("isWechat");
                new BindPhoneOverlay(mobile, productId, productType, shopUrl, isWechat, realName, fragment);
                break;
            case "wechatGroupShareTask":
                // Same install check as above, then fetches the group-share config and shares it
                // as a poster. No loading view is shown for this request.
                if (!AppUtils.isWeChatInstalled()) {
                    ToastUtils.showShort("未安装微信");
                    return;
                }
                ShareService.getInstance().getShareConfig("ma_wechatgroup", "ne_mamass",
                        VmShareList.Share.buildCommonParams())
                        .subscribe(new ResponseSubscriber<VmShareList.Share>(null) {
                            @Override
                            public void onSuccess(VmShareList.Share vmShare) {
                                ShareHelper.dispatchSharePoster(fragment, vmShare);
                            }
                        });
                break;
            case "showNativeBtn":
                // Asks a BrowserTXW host to show a native button with the given label and target
                // URL.
                if (fragment instanceof BrowserTXW) {
                    String btnName = (String) getParam("btnName");
                    String btnUrl = (String) getParam("btnUrl");
                    ((BrowserTXW) fragment).showLinkButton(btnName, btnUrl);
                }
                break;
            case "spDownload":
                // Both download cases open a download page for path with a DownloadInfo made of
                // URL, package name and task id. spDownload takes its URL from remote config and
                // uses a fixed package name, while cpaDownload takes all three from params.
                String taskId1 = (String) getParam("taskId");
                String url1 = ConfigHolder.getConf().melteZoLockUrl;
                String packageName = "com.coohuaclient";
                DownloadInfo m = new DownloadInfo(url1, packageName, taskId1);
                fragment.open(BrowserDownload.newInstance(path, m));
                break;
            case "cpaDownload":
                String taskId11 = (String) getParam("taskId");
                String url11 = (String) getParam("downloadUrl");
                String packageName1 = (String) getParam("pkgName");
                DownloadInfo mm = new DownloadInfo(url11, packageName1, taskId11);
                fragment.open(BrowserDownload.newInstance(path, mm));
                break;
            case "wechatGroupShare":
                // After the install check, launches the launcher activity of a fixed package
                // directly through an explicit component, in a new task.
                if (!AppUtils.isWeChatInstalled()) {
                    ToastUtils.showShort("未安装微信");
                    return;
                }
                Intent intent = new Intent();
                ComponentName cmp = new ComponentName("com.tencent.mm",
                        "com.tencent.mm.ui.LauncherUI");
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(cmp);
                fragment.startActivity(intent);
                break;
            case "copyCode":
                // The invite code copied to the clipboard is the user id itself.
                ClipboardHelper.copyToClipboard(App.userId());
                ToastUtils.showShort("已复制我的邀请码");
                break;
            case "isSaveWechatGroupPic":
                // Replies "true" or "false" depending on whether BitmapUtils reports saved images.
                responder.respond(String.valueOf(BitmapUtils.hasSavedImages()));
                break;
            case "copyWechatGroupText":
                ClipboardHelper.copyToClipboard((String) getParam("wechatGroupText"));
                ToastUtils.showShort("已复制");
                break;
            case "saveWechatGroupPic":
                // Fetches the group share and passes its image URL, together with the path of the
                // data argument, to BitmapUtils. The callback captures the data given to dispatch,
                // not this object. A toast is shown when the request starts.
                ShareService.getInstance().getWechatMassShare().subscribe(
                        new ResponseSubscriber<VmWechatGroup>(null) {
                            @Override
                            public void onSuccess(VmWechatGroup group) {
                                BitmapUtils.shareWechatGroupImage(group.imageUrl, data.path);
                            }

                            @Override
                            public void onStart() {
                                super.onStart();
                                ToastUtils.showShort("正在下载...");
                            }
                        }
                );
                break;
            case "cpwShare":
                // shareParams is a JSON string decoded to CpwShare. parseAs returns null on bad
                // JSON, in which case nothing is shared.
                CpwShare cpwShare = parseAs((String) getParam("shareParams"), CpwShare.class);
                if (cpwShare != null) {
                    cpwShare.shareByType(fragment);
                }
                break;
            case "openNewWebView":
                // openNewWebView opens the URL as given in the mini-program ad page. openNewWebUrl
                // below opens it in the general page after UrlBuilder appends common params.
                String url2 = (String) getParam("url");
                fragment.open(BrowserMiniProgramAD.newInstance(url2));
                break;
            case "openNewWebUrl":
                String url21 = (String) getParam("url");
                fragment.open(BrowserTXW.ofUrl(
                        UrlBuilder.of(url21).appendCommonParams().getUrl()
                ));
                break;
            case "openMiniProgram":
                // Launches the mini program with app id, original id and path, after which a
                // BrowserMiniProgramAD host schedules the reward for adId. Exceptions are logged
                // as launch errors, and an exception from the launch skips the reward scheduling.
                try {
                    String adId = (String) getParam("adId");
                    String appId = (String) getParam("appId");
                    String originId = (String) getParam("miniId");
                    String path1 = (String) getParam("path");
                    MiniProgramLauncher.getInstance().launch(appId, originId, path1);
                    if (fragment instanceof BrowserMiniProgramAD) {
                        BrowserMiniProgramAD browserMiniProgram = (BrowserMiniProgramAD) fragment;
                        browserMiniProgram.scheduleReward(adId);
                    }
                } catch (Exception e) {
                    EventLogger.logOpenError("launch:" + e.toString());
                }
                break;
            case "openShareModel":
                if (fragment instanceof BrowserMaster) {
                    // The page's bool becomes the share visibility. A missing or non-boolean value
                    // throws on the cast or unboxing and is caught, which makes the share visible.
                    // The initial false is therefore replaced on every path.
                    boolean bool = false;
                    try {
                        bool = (boolean) getParam("bool");
                    } catch (Exception e) {
                        e.printStackTrace();
                        bool = true;
                    }
                    ((BrowserMaster) fragment).setShareVisible(bool);
                }
                break;
            case "awakeAd":
                // Loads a rewarded ad by adId, on a game-center host only.
                if (fragment instanceof BrowserGame) {
                    BrowserGame gameCenter = (BrowserGame) fragment;
                    String adId1 = (String) getParam("adId");
                    gameCenter.loadRewardAd(adId1);
                }
                break;
            case "openFirstMiniProgram":
                try {
                    String wechatId = (String) getParam("appletId");
                    String originId2 = (String) getParam("wechatId");
                    String adId2 = (String) getParam("adId");
                    String path2 = (String) getParam("path");
                    // RequestSigner expands the page's path into a full share path for the ad
                    // before launch. The ad is reported with type 1 after the launch call returns.
                    String absPath = RequestSigner.buildShareUrl(path2, adId2, false, false, false);
                    MiniProgramLauncher.getInstance().launch(originId2, wechatId, absPath);
                    AdApi.getInstance().reportAdType(adId2, 1);
                } catch (Exception e) {
                    EventLogger.logOpenError("launch:" + e.toString());
                }
                break;
            case "openTaskWallMiniProgram":
                try {
                    // The task wall variant passes its three params to the launcher unchanged.
                    // Errors are logged like the other launch cases.
                    String wechatId = (String) getParam("wxAppId");
                    String originId2 = (String) getParam("miniProgramId");
                    String path2 = (String) getParam("page");
                    MiniProgramLauncher.getInstance().launch(wechatId, originId2, path2);
                } catch (Exception e) {
                    EventLogger.logOpenError("launch:" + e.toString());
                }
                break;
            case "openAppShop":
                // Opens the app store detail page for a fixed package. A false return shows a
                // failure toast.
                if (!PackageHelper.openMarketDetail("com.xubai.taojinhao")) {
                    ToastUtils.showShort("打开应用市场失败");
                }
                break;
            case "openDDZAd":
                // adInfo is a JSON string decoded to VmDDZAdInfo. If it decodes, the ad page opens
                // and a BrowserTXW host reloads when that page returns; otherwise a toast reports
                // the failure.
                VmDDZAdInfo adInfo = GsonUtils.fromJson((String) getParam("adInfo"), VmDDZAdInfo.class);
                if (adInfo != null) {
                    fragment.open(BrowserDDZ.newInstance(adInfo).setResultListener(new ControllerState.ResultListener() {
                        @Override
                        public void onResult(ControllerState.ResultHolder result) {
                            if (fragment instanceof BrowserTXW)
                                ((BrowserTXW) fragment).reloadWebView();
                        }
                    }));
                } else {
                    ToastUtils.showShort("获取数据失败");
                }
                break;
            case "baichuanAuthoResult":
                // data is a JSON object that Gson decodes into a Map. A non-empty tb_uid is
                // broadcast on the default EventBus as one string, "NOTIFY_TBID," followed by the
                // id; for example, id 123 gives "NOTIFY_TBID,123". The page closes whenever data
                // is present, even without an id.
                Map map = (Map) getParam("data");
                if (map != null) {
                    String tbUid = (String) map.get("tb_uid");
                    if (!TextUtils.isEmpty(tbUid)) {
                        EventBus.getDefault().post("NOTIFY_TBID," + tbUid);
                    }
                    fragment.close();
                }
                break;
            case "tShare":
                String shareStr1 = (String) getParam("share");
                // With no share payload, the user is asked to log in through the Alibaba Baichuan
                // SDK, and a successful login starts BaiChuanProxyActivity; a failed login is
                // logged and shows a one-time toast. With a payload, the same decode-and-share
                // path as pShare is taken.
                if (TextUtils.isEmpty(shareStr1)) {
                    AlibcLogin.getInstance().showLogin(new AlibcLoginCallback() {
                        @Override
                        public void onSuccess(int loginResult) {
                            BaiChuanProxyActivity.start(fragment.getActivity());
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            LogUtils.error("error" + msg);
                            ToastUtils.showShortOnce("授权失败,请重试");
                        }
                    });
                } else {
                    VmPShare share2 = GsonUtils.fromJson(shareStr1, VmPShare.class);
                    if (share2 == null || !ActivityUtils.isAlive(fragment)) {
                        ToastUtils.showShort("分享失败");
                        return;
                    }
                    new GoodsShareOverlay(fragment, share2);
                }
                break;
            case "tBuy":
                if (fragment instanceof BrowserTXW) {
                    // Uses the same login fallback as tShare when link is empty. Otherwise the
                    // link opens through AlibcTrade with the automatic open type, and the result
                    // callbacks take no action. Only a BrowserTXW host handles this action.
                    String urlStr = (String) getParam("link");
                    if (TextUtils.isEmpty(urlStr)) {
                        AlibcLogin.getInstance().showLogin(new AlibcLoginCallback() {
                            @Override
                            public void onSuccess(int loginResult) {
                                BaiChuanProxyActivity.start(fragment.getActivity());
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                LogUtils.error("error" + msg);
                                ToastUtils.showShortOnce("授权失败,请重试");
                            }
                        });
                    } else {
                        AlibcPage alibcPage = new AlibcPage(urlStr);
                        AlibcShowParams alibcShowParams = new AlibcShowParams(OpenType.Auto, false);
                        AlibcTrade.show(fragment.getActivity(), alibcPage, alibcShowParams,
                                null, null, new AlibcTradeCallback() {
                                    @Override
                                    public void onTradeSuccess(AlibcTradeResult result) {
                                    }

                                    @Override
                                    public void onFailure(int code, String msg) {
                                    }
                                });
                    }
                }
                break;
            case "taskFinished":
                // Refreshes the task pointer so it reflects the finished task.
                EventHelper.refreshTaskPointer();
                break;
            case "welfaremall":
                fragment.open(BrowserWelfareMall.newInstance());
                break;
            case "saveBlessImg":
                ToastUtils.showShort("正在保存请稍后");
                // Loads the image as a bitmap while the fragment is attached and saves it to the
                // gallery. The file name is bless_ followed by the current time in milliseconds
                // and .png, so repeated saves do not collide. A BrowserTXW host then schedules a
                // reward check with the value 3.
                ImageLoader.loadBitmapIfAttached(fragment, (String) getParam("img"), new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        BitmapUtils.saveBitmapToGallery(resource, "", "bless_" + System.currentTimeMillis() + ".png");
                        ToastUtils.showShort("保存成功");
                        if (fragment instanceof BrowserTXW) {
                            ((BrowserTXW) fragment).delayRewardCheck(3);
                        }
                    }
                });
                break;
            case "showScheduleTip":
                // Decides whether the page should offer the stock calendar reminder. The first
                // call stores the current time and answers yes. Later calls answer no once 3 days
                // have passed since then or once the stock_remind_added flag is set, and yes
                // otherwise. The reply is a JSON message with func showScheduleTip and a boolean
                // param of the same name.
                JsBridgeData data1 = new JsBridgeData("showScheduleTip");

                long firstRemindTime = Pref.getLong("first_stock_remind_time", 0L);
                boolean needRemind = true;
                if (firstRemindTime == 0) {
                    Pref.edit().putLong("first_stock_remind_time", System.currentTimeMillis()).apply();
                } else if (System.currentTimeMillis() - firstRemindTime >= 3 * 24 * 60 * 60 * 1000L
                        || Pref.getBoolean("stock_remind_added", false)) {
                    needRemind = false;
                }
                data1.putParam("showScheduleTip", needRemind);
                responder.respond(data1.toJson());
                break;
            case "addSchedule":
                // Asks for calendar permission first. When it is granted, the stock reminder is
                // added and the page is told to stop showing the tip, using the same reply shape
                // as showScheduleTip.
                CalendarPermission.requestPermissions(fragment.getHostActivity(), new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        CalendarReminderHelper.addStockReminder();
                        JsBridgeData data1 = new JsBridgeData("showScheduleTip");
                        data1.putParam("showScheduleTip", false);
                        responder.respond(data1.toJson());
                    }

                    @Override
                    public void onDenied(boolean isDenyRequest, boolean isNeverAsk) {
                        // A denial from the request itself, or one with never-ask set, ends here
                        // silently. In the remaining case a toast asks the user to enable the
                        // permission, and the settings screen is opened with request code 3002,
                        // reusing this callback.
                        if (isDenyRequest || isNeverAsk)
                            return;
                        ToastUtils.showShort("请在设置中打开淘金号日历的权限后再添加日程");
                        CalendarPermission.startSettingsForResult(fragment.getHostActivity(), 3002, this);
                    }
                });
                break;
            case "getAdvTurnTableInfo":
                if (fragment instanceof BrowserTurntable) {
                    // requestBool is true only for the exact string "1". null, "0" or any other
                    // value gives false.
                    String requestbool = (String) getParam("requestBool");
                    boolean requestBool;
                    if (requestbool != null && requestbool.equals("1")) {
                        requestBool = true;
                    } else {
                        requestBool = false;
                    }
                    BrowserTurntable browserTurnTable = (BrowserTurntable) fragment;
                    browserTurnTable.sendTurntableInfo(responder, requestBool);
                }
                break;
            case "getAdvTurnTableClick":
                // This and the following turntable cases forward the responder to the
                // BrowserTurntable host, which produces the reply. Other screens give no answer.
                if (fragment instanceof BrowserTurntable) {
                    BrowserTurntable browserTurnTable = (BrowserTurntable) fragment;
                    browserTurnTable.startTurntable(responder);
                }
                break;
            case "getAdvTurnTableEnd":
                if (fragment instanceof BrowserTurntable) {
                    BrowserTurntable browserTurnTable = (BrowserTurntable) fragment;
                    browserTurnTable.onPrimaryAction(responder);
                }
                break;
            case "jumpMiniTurnTable":
                if (fragment instanceof BrowserTurntable) {
                    BrowserTurntable browserTurnTable = (BrowserTurntable) fragment;
                    browserTurnTable.showMiniProgramDialog(true);
                }
                break;
            case "getGoldNum":
                if (fragment instanceof BrowserTurntable) {
                    BrowserTurntable browserTurnTable = (BrowserTurntable) fragment;
                    browserTurnTable.sendTodayGold(responder);
                }
                break;
            case "clickBox":
                if (fragment instanceof BrowserTurntable) {
                    // num arrives as a string and is parsed to the box index; for example, "2"
                    // gives 2.
                    String number = (String) getParam("num");
                    BrowserTurntable browserTurnTable = (BrowserTurntable) fragment;
                    browserTurnTable.onBoxClicked(responder, Integer.parseInt(number));
                }
                break;
            case "loadVideoAdv":
                // Plays a rewarded video with the page's ad id and task id on a stock host.
                // Exceptions are printed, and the page gets no answer from this case.
                if (fragment instanceof BrowserStock) {
                    BrowserStock browserStock = (BrowserStock) fragment;
                    try {
                        final String taskId10 = (String) getParam("taskId");
                        final String adId10 = (String) getParam("id");
                        browserStock.playRewardVideo(adId10, taskId10);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case "jumpVideoAdv":
                if (fragment instanceof BrowserStock) {
                    BrowserStock browserStock = (BrowserStock) fragment;
                    browserStock.initRefresh();
                }
                break;
            default:
                break;
        }
    }

    /**
     * No-argument constructor used by Gson, and by parse for the fallback object when decoding
     * fails.
     */
    public JsBridgeData() {
        // for bridge
    }

    /**
     * Creates an outgoing message whose params are then filled with putParam, as in the reply
     * cases and the face share.
     */
    public JsBridgeData(String func) {
        this.func = func;
    }

    /**
     * Decodes a bridge message with Gson. On any exception it logs and returns an empty object,
     * whose null func makes dispatch do nothing. A null or empty input makes Gson return null,
     * which is passed back as is.
     */
    public static JsBridgeData parse(String data) {
        JsBridgeData item;
        try {
            item = GsonUtils.getGson().fromJson(data, JsBridgeData.class);
        } catch (Exception e) {
            LogUtils.debug(e.toString());
            item = new JsBridgeData();
        }
        return item;
    }

    /**
     * Generic decoder for nested JSON strings inside params. It returns null on malformed input
     * instead of throwing, so callers test for null.
     */
    public static <M> M parseAs(String data, Class<M> clazz) {
        M obj;
        try {
            obj = GsonUtils.getGson().fromJson(data, clazz);
        } catch (Exception e) {
            LogUtils.debug(e.toString());
            obj = null;
        }
        return obj;
    }

    /**
     * Serialises this object (func, path and params) with Gson, and returns an empty string if
     * serialisation throws.
     */
    public String toJson() {
        String str;
        try {
            str = GsonUtils.getGson().toJson(this);
        } catch (Exception e) {
            LogUtils.debug(e.toString());
            str = "";
        }
        return str;
    }

    /**
     * Creates the map on first use and returns this, so calls chain as in sendDeviceInfo. A
     * repeated key replaces the earlier value.
     */
    public JsBridgeData putParam(String key, Object value) {
        if (params == null) params = new HashMap<>();
        params.put(key, value);
        return this;
    }

    /**
     * Returns null both when no params exist and when the key is absent, so callers cannot tell
     * the two cases apart.
     */
    public Object getParam(String key) {
        if (params != null) {
            return params.get(key);
        }
        return null;
    }

    /**
     * Replies with a getUserDeviceInfo message carrying app name, bundle, a fixed version, user id
     * with uid_type imei, IP, device model, coordinates, network type and IMEI. coord is longitude
     * then latitude joined by a comma, for example "120.1,30.2".
     */
    private void sendDeviceInfo(final JsBridgeResponder responder) {
        JsBridgeData data = new JsBridgeData("getUserDeviceInfo");
        data.putParam("app_name", "淘金号")
                .putParam("bundle", "com.xubai.taojinhao")
                .putParam("version", "3.5.5.5")
                .putParam("uid", App.userId())
                .putParam("uid_type", "imei")
                .putParam("ipv4", ChannelConstants.getIp())
                .putParam("device_make", Build.MODEL)
                .putParam("coord", LocationManager.getInstance().getLongitude() + "," + LocationManager
                        .getInstance().getLatitude())
                .putParam("network", ChannelConstants.networkType)
                .putParam("imei", ChannelConstants.imei);
        responder.respond(data.toJson());
    }
}
