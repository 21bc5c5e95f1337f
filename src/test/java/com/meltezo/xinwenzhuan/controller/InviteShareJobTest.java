package com.meltezo.xinwenzhuan.controller;

import static com.meltezo.xinwenzhuan.Screens.addedFragment;
import static com.meltezo.xinwenzhuan.Screens.tapText;
import static com.meltezo.xinwenzhuan.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galriria.base.helper.FileStorage;
import com.google.gson.JsonObject;
import com.meltezo.xinwenzhuan.Screens;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.application.StandInApp;
import com.meltezo.xinwenzhuan.helper.ShareActions;
import com.meltezo.xinwenzhuan.helper.ShareHelper;
import com.meltezo.xinwenzhuan.helper.UrlRouter;
import com.meltezo.xinwenzhuan.model.MainTab;
import com.xubai.taojinhao.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * Inviting and sharing (jobs 21, 22, 32): the master page's box share to WeChat, whose share
 * config asks for the invite-code poster, drawn into a bitmap and handed to WeChat; the opened
 * box's share chain; waking dormant friends (contacts, WeChat / QQ, the wake-up red bag); the
 * invite sheet's QQ and SMS invites; the invite-code page; the master's tier and friend list;
 * the daily share task dialog, the face-to-face QR code page and the activity / game pages' share sheets.
 * Friends sign up "on another phone": plain requests to the stand-in with the master's code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InviteShareJobTest {
    /** FileProvider keeps the file roots it found, per process: each test's app has its own files directory. */
    @org.junit.Before
    public void forgetFileRoots() throws Exception {
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    @Test
    public void theBoxShareToWeChatSendsThePosterWithTheUsersInviteCodeFromTheShareConfig() throws Exception {
        MainActivity activity = openHome();
        Home home = addedFragment(activity, Home.class);
        ShareActions share = new ShareActions(home);
        int configs = StandInServer.hits("share/shareConfigV190123");

        share.shareToWeChat("boxshare_wechat", "ne_daliymoment");
        assertEquals("未安装微信", toast());
        assertEquals(configs, StandInServer.hits("share/shareConfigV190123"));

        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(ShareHelper.wechatImageComponent());
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(ShareHelper.wechatTimelineComponent());
        share.shareToWeChat("boxshare_wechat", "ne_daliymoment");
        assertTrue("no share to WeChat", Screens.waitFor(() -> wechatShare(activity) != null));
        assertEquals(configs + 1, StandInServer.hits("share/shareConfigV190123"));
        assertEquals(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"), startedShare.getComponent());
        assertNotNull(startedShare.getParcelableExtra(Intent.EXTRA_STREAM));

        // the poster: the config's 720x1280 background, its QR code at (250, 800) and the code line below it
        File file = new File(FileStorage.get(App.instance()).getRootDir(), "sharePic/share_0.png");
        byte[] jpeg = Files.readAllBytes(file.toPath());
        Bitmap poster = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(720, poster.getWidth());
        assertEquals(1280, poster.getHeight());
        int background = poster.getPixel(5, 5);
        int dark = 0;
        for (int x = 250; x < 250 + 220; x++) {
            for (int y = 800; y < 800 + 220; y++) {
                dark += dark(poster.getPixel(x, y)) ? 1 : 0;
            }
        }
        assertTrue("no QR code: " + dark, dark > 220 * 220 / 5 && !dark(poster.getPixel(245, 795)));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(26 * ShareHelper.screenDensity);
        String code = "我的邀请码" + App.userId();
        Rect bounds = new Rect();
        paint.getTextBounds(code, 0, code.length(), bounds);
        int left = 720 / 2 - bounds.width() / 2, baseline = 800 + 220 + bounds.height() + 100;
        int first = -1, last = -1;
        for (int x = 0; x < 720; x++) {
            for (int y = baseline + bounds.top; y <= baseline + bounds.bottom; y++) {
                if (differs(poster.getPixel(x, y), background)) {
                    first = first < 0 ? x : first;
                    last = x;
                }
            }
        }
        assertTrue("no invite code line: " + first, first >= 0);
        assertEquals(left + bounds.left, first, 4);
        assertEquals(left + bounds.right, last, 4);
    }

    @Test
    public void aDormantFriendIsWokenByWeChatUnderTheNameFromTheContacts() throws Exception {
        MainActivity activity = signInByPhone("13900008001");
        String friendId = signUpElsewhere("13900008002", App.userId()).get("userId").getAsString();
        RoboCursor contacts = new RoboCursor();
        contacts.setColumnNames(Arrays.asList("display_name", "data1"));
        contacts.setResults(new Object[][]{{"王小明", "+86 139-0000-8002"}, {"座机", "0755-1234"}});
        shadowOf(activity.getContentResolver()).setCursor(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, contacts);

        UrlRouter.handleUrl(addedFragment(activity, Home.class), "ne://tab-ma-weakup", false);
        assertTrue("no friend listed", Screens.waitFor(() -> top(activity) instanceof WakeupApprentice
                && Screens.texts(top(activity).getView()).containsAll(Arrays.asList(friendId, "139****8002", "唤醒TA"))));
        // the day's first visit explains waking, then asks for the contacts to name the friends
        tapText(activity, "确定");
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue("no contact name", Screens.waitFor(() -> Screens.texts(top(activity).getView()).contains("王小明")));

        tapText(activity, "唤醒TA");
        TextView message = activity.findViewById(R.id.overlay_edit);
        assertEquals(friendId + "，好久不见，快回来看看新闻领红包吧", message.getText().toString());
        int asked = StandInServer.hits("taskMa/awakenFinish");
        activity.findViewById(R.id.tv_wakeup_wechat).performClick();
        assertEquals("未安装微信", toast());
        assertTrue(Screens.waitFor(() -> StandInServer.hits("taskMa/awakenFinish") == asked + 1));

        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(ShareHelper.wechatImageComponent());
        tapText(activity, "待唤醒");
        message = activity.findViewById(R.id.overlay_edit);
        message.setText("小明，好久不见，回来看新闻领红包吧");
        activity.findViewById(R.id.tv_wakeup_wechat).performClick();
        assertTrue("no share to WeChat", Screens.waitFor(() -> wechatShare(activity) != null));
        assertEquals(ShareHelper.wechatImageComponent(), startedShare.getComponent());
        assertTrue(startedShare.getStringExtra(Intent.EXTRA_TEXT), startedShare.getStringExtra(Intent.EXTRA_TEXT).startsWith("小明，好久不见，回来看新闻领红包吧\n"));
        assertTrue(Screens.waitFor(() -> StandInServer.hits("taskMa/awakenFinish") == asked + 2));

        // the list from the stand-in again: the friend asked today waits to wake up
        ((WakeupApprentice) top(activity)).refresh();
        assertTrue(Screens.waitFor(() -> Screens.texts(top(activity).getView()).containsAll(Arrays.asList("王小明", "待唤醒"))));
    }

    @Test
    public void aFriendAskedByQqWhoReadsAgainPaysTheWakeUpRedBag() throws Exception {
        MainActivity activity = signInByPhone("13900008011");
        String master = App.userId();
        JsonObject friend = signUpElsewhere("13900008012", master);
        UrlRouter.handleUrl(addedFragment(activity, Home.class), "ne://tab-ma-weakup", false);
        assertTrue(Screens.waitFor(() -> top(activity) instanceof WakeupApprentice && Screens.texts(top(activity).getView()).contains("唤醒TA")));
        assertTrue(Screens.texts(top(activity).getView()).contains("您得50金币  好友得20金币"));
        // contacts refused: the app sends the user to its settings page
        tapText(activity, "确定");
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("请在设置中打开淘金号通讯录权限", toast());
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(QQ);
        tapText(activity, "唤醒TA");
        int asked = StandInServer.hits("taskMa/awakenFinish");
        ((TextView) activity.findViewById(R.id.overlay_edit)).setText("快回来");
        activity.findViewById(R.id.tv_wakeup_qq).performClick();
        assertEquals("请输入唤醒内容", toast());
        ((TextView) activity.findViewById(R.id.overlay_edit)).setText("老朋友，快回来看新闻领红包啦");
        activity.findViewById(R.id.tv_wakeup_qq).performClick();
        assertTrue("no share to QQ", Screens.waitFor(() -> qqShare(activity) != null));
        assertTrue(startedShare.getStringExtra(Intent.EXTRA_TEXT).startsWith("老朋友，快回来看新闻领红包啦\n"));
        assertTrue(Screens.waitFor(() -> StandInServer.hits("taskMa/awakenFinish") == asked + 1
                && Screens.texts(top(activity).getView()).contains("待唤醒")));

        // the friend reads on the other phone: woken, the master gets the wake-up gold
        int gold = StandInServer.gold(master);
        Screens.postToStandIn("reward/refresh", "type=read&isRefresh=0&newsId=wake1", friend);
        assertEquals(gold + 50, StandInServer.gold(master));
        ((WakeupApprentice) top(activity)).refresh();
        assertTrue(Screens.waitFor(() -> Screens.texts(top(activity).getView()).contains("查看状态")));

        // the master's next start shows the wake-up red bag
        launched.pause().stop().destroy();
        MainActivity again = Screens.launch().get();
        assertTrue("no wake-up red bag", Screens.waitFor(() -> again.findViewById(R.id.tv_credit) != null
                && "50".equals(((TextView) again.findViewById(R.id.tv_credit)).getText().toString())));
    }

    @Test
    public void theInviteCodePageOpensOnlyForASignedInUserWithTheUsersTicket() throws Exception {
        MainActivity activity = openHome();
        Home home = addedFragment(activity, Home.class);
        home.switchTab(MainTab.ME);
        assertTrue(Screens.waitFor(() -> activity.findViewById(R.id.invite_code) != null && activity.findViewById(R.id.invite_code).isShown()));
        activity.findViewById(R.id.invite_code).performClick();
        tapText(activity, "去登录领新手红包");
        assertTrue("a guest got the page", Screens.waitFor(() -> top(activity) instanceof com.meltezo.xinwenzhuan.controller.Guide1));

        Screens.signInFromTheGuide(activity, "13900008031");
        assertTrue("not back on the wallet", Screens.waitFor(() -> top(activity) == home));

        activity.findViewById(R.id.invite_code).performClick();
        assertTrue(Screens.waitFor(() -> top(activity) instanceof InviteCodeInput));
        String url = ((InviteCodeInput) top(activity)).url;
        assertTrue(url, url.startsWith("http://www.newsapp-test.example:8000/static/input_code.html?baseKey="));
        assertTrue(url, url.contains("&env=dev&userId=" + App.userId() + "&ticket=" + App.ownerInfo().getTicket() + "&version="));
        assertNotNull("no page bridge", shadowOf((android.webkit.WebView) ((InviteCodeInput) top(activity)).webView.getView()).getJavascriptInterface("$MelteZo"));
    }

    @Test
    public void theMastersTierAndFriendListFollowTheFriendsInvited() throws Exception {
        MainActivity activity = signInByPhone("13900008041");
        Home home = addedFragment(activity, Home.class);
        UrlRouter.handleUrl(home, "ne://tab-ma-kol", false);
        assertTrue("no tier page", Screens.waitFor(() -> top(activity) instanceof GoldMasterIdentify
                && Screens.texts(top(activity).getView()).contains("暂未认证")));
        assertTrue(Screens.texts(top(activity).getView()).toString(), Screens.texts(top(activity).getView()).containsAll(Arrays.asList(
                "邀请享300%好友阅读奖励提成", "0/1", "下阶段认证条件：1个好友", "金牌师傅", "8个好友", "专属30元提现", "铂金师傅", "专属10元提现")));
        tapText(activity, "专属30元提现"); // the gold tier's withdraw product in the mall
        assertTrue(Screens.waitFor(() -> top(activity) instanceof BrowserTXW
                && ((BrowserTXW) top(activity)).url.startsWith(StandInServer.start() + "mall/static/productDetail.html?id=920&")));
        back(activity);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(QQ);
        top(activity).getView().findViewById(R.id.special_master_show).performClick(); // 晒一晒
        assertTrue(Screens.waitFor(() -> activity.findViewById(R.id.overlay_news_share_qq) != null));
        sharesToQq(activity, R.id.overlay_news_share_qq, "mastershow_qq");
        startedShare = null;
        back(activity);

        signUpElsewhere("13900008042", App.userId());
        signUpElsewhere("13900008043", App.userId());
        UrlRouter.handleUrl(home, "ne://tab-ma-kol", false);
        assertTrue("the tier kept no friends", Screens.waitFor(() -> top(activity) instanceof GoldMasterIdentify
                && Screens.texts(top(activity).getView()).containsAll(Arrays.asList("铜牌师傅", "当前特权：好友阅读奖励400%提成", "2/5"))));
        back(activity);

        String list = StandInServer.start() + "h5/prentices.html?userId=" + App.userId();
        UrlRouter.handleUrl(home, "ne://prentices?url=" + java.net.URLEncoder.encode(list, "UTF-8"), false);
        assertTrue(Screens.waitFor(() -> top(activity) instanceof ApprenticesIndex));
        assertTrue(Screens.texts(top(activity).getView()).contains("好友列表"));
        assertEquals(list, shadowOf((android.webkit.WebView) ((ApprenticesIndex) top(activity)).webView.getView()).getLastLoadedUrl());
        back(activity);
        assertTrue(top(activity) == home);

        // the wallet counts the friends and shares the invite to WeChat
        home.switchTab(MainTab.ME);
        assertTrue("no friends counted", Screens.waitFor(() -> "2".equals(((TextView) activity.findViewById(R.id.wallet_new_apprentice)).getText().toString())
                && activity.findViewById(R.id.share_wx).isShown()));
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(ShareHelper.wechatImageComponent());
        activity.findViewById(R.id.share_wx).performClick();
        assertTrue("no share to WeChat", Screens.waitFor(() -> wechatShare(activity) != null));
        assertEquals("看新闻也能赚零花钱\n" + StandInServer.start() + "h5/share.html?ch=ma_wechat&userId=" + App.userId(),
                startedShare.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Presses back until the page on top goes (a first press may close an overlay that came up over it, or go back in the page). */
    private static void back(MainActivity activity) throws Exception {
        Fragment was = top(activity);
        for (int i = 0; i < 3 && top(activity) == was; i++) {
            activity.onBackPressed();
            Screens.waitFor(() -> top(activity) != was);
        }
        assertTrue(top(activity) != was);
    }

    @Test
    public void theOpenedBoxsPosterSharedToMomentsIsCreditedAndOffersTheGroupShareNext() throws Exception {
        MainActivity activity = openHome();
        addedFragment(activity, Home.class).switchTab(MainTab.ME);
        assertTrue(Screens.waitFor(() -> activity.findViewById(R.id.home_wallet_master) != null && activity.findViewById(R.id.home_wallet_master).isShown()));
        int stats = StandInServer.hits("taskMa/statsV2");
        activity.findViewById(R.id.home_wallet_master).performClick();
        assertTrue(Screens.waitFor(() -> top(activity) instanceof BrowserMaster && StandInServer.hits("taskMa/statsV2") > stats));
        AtomicInteger steps = new AtomicInteger();
        Screens.waitFor(() -> steps.incrementAndGet() > 10); // the box's countdown (none) arrives
        int gold = StandInServer.gold(App.userId());
        top(activity).getView().findViewById(R.id.box_container).performClick();
        assertTrue("no box overlay", Screens.waitFor(() -> Screens.texts(activity.getWindow().getDecorView())
                .containsAll(Arrays.asList("恭喜获得+40金币", "分享到朋友圈可再赚金币"))));
        assertEquals(gold + 40, StandInServer.gold(App.userId()));

        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(ShareHelper.wechatImageComponent());
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(ShareHelper.wechatTimelineComponent());
        int credits = StandInServer.hits("task/treasureBoxShare");
        // the button shares once the poster is drawn
        assertTrue("no share to Moments", Screens.waitFor(() -> {
            for (View v : Screens.shownViews(activity.getWindow().getDecorView(), new ArrayList<>())) {
                if (v.getId() == R.id.share) v.performClick();
            }
            return wechatShare(activity) != null;
        }));
        assertEquals(ShareHelper.wechatTimelineComponent(), startedShare.getComponent());
        assertNotNull(startedShare.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(credits, StandInServer.hits("task/treasureBoxShare"));

        // back from WeChat: the share is credited, and the group share is offered with its gold
        shadowOf(activity).receiveResult(startedShare, android.app.Activity.RESULT_OK, null);
        assertTrue("no group share offered", Screens.waitFor(() -> Screens.texts(activity.getWindow().getDecorView())
                .containsAll(Arrays.asList("恭喜获得+30金币", "分享到微信群可再赚金币"))));
        assertEquals(credits + 1, StandInServer.hits("task/treasureBoxShare"));
        assertEquals(gold + 40 + 30, StandInServer.gold(App.userId()));
    }

    @Test
    public void withNoFriendsToWakeTheInviteSheetSendsTheInviteByQqAndBySms() throws Exception {
        MainActivity activity = signInByPhone("13900008051");
        UrlRouter.handleUrl(addedFragment(activity, Home.class), "ne://tab-ma-weakup", false);
        assertTrue(Screens.waitFor(() -> top(activity) instanceof WakeupApprentice && Screens.texts(top(activity).getView()).contains("去邀请")));
        String link = StandInServer.start() + "h5/share.html?ch=%s&userId=" + App.userId();

        tapText(activity, "去邀请");
        activity.findViewById(R.id.invite_qq).performClick();
        assertEquals("未安装QQ", toast());
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(QQ);
        tapText(activity, "去邀请");
        sharesToQq(activity, R.id.invite_qq, "ma_qq");

        tapText(activity, "去邀请");
        activity.findViewById(R.id.invite_sms).performClick();
        String sms = "看新闻也能赚零花钱\n" + String.format(link, "ma_sms");
        assertTrue("no SMS text from the config", Screens.waitFor(() -> top(activity) instanceof ShareSms
                && Screens.texts(top(activity).getView()).contains(sms)));
        top(activity).getView().findViewById(R.id.send_sms).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals("smsto:", sent.getDataString());
        assertEquals(sms, sent.getStringExtra("sms_body"));
    }

    @Test
    public void theShareTaskDialogMarksTheWeeksSharedDaysAndTellsTheSundayGold() throws Exception {
        MainActivity activity = openHome();
        assertTrue("no guest account", Screens.waitFor(() -> App.ownerInfo().getTicket() != null));
        JsonObject me = new JsonObject();
        me.addProperty("userId", App.userId());
        me.addProperty("ticket", App.ownerInfo().getTicket());
        Screens.postToStandIn("taskDaily/highRewardShare", "article_id=st1", me); // an article shared today
        UrlRouter.handleUrl(addedFragment(activity, Home.class), "ne://share-task", false);
        assertTrue("no share task", Screens.waitFor(() -> activity.findViewById(R.id.days) != null
                && ((ViewGroup) activity.findViewById(R.id.days)).getChildCount() == 6));
        List<String> texts = Screens.texts(activity.findViewById(R.id.days));
        boolean sunday = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK) == java.util.Calendar.SUNDAY;
        assertEquals(texts.toString(), sunday ? 0 : 1, java.util.Collections.frequency(texts, "已分享"));
        assertEquals("周一至周六，只要累积5天都有分享文章，周日好友阅读奖励翻倍（30金币/位）！无上限",
                ((TextView) activity.findViewById(R.id.tip1)).getText().toString());
        assertEquals("分享文章可得金币", ((TextView) activity.findViewById(R.id.tip2)).getText().toString());
        activity.findViewById(R.id.share_more).performClick();
        assertTrue("the dialog stayed", Screens.waitFor(() -> activity.findViewById(R.id.share_more) == null));
    }

    @Test
    public void theFaceToFacePageIsAnsweredTheQrCodeLinkOfTheUsersInvite() throws Exception {
        MainActivity activity = openHome();
        int configs = StandInServer.hits("share/shareConfigV190123");
        UrlRouter.handleUrl(addedFragment(activity, Home.class), "ne://face-to-face", false);
        assertTrue("no QR code page", Screens.waitFor(() -> top(activity) instanceof BrowserTXW));
        assertEquals(configs + 1, StandInServer.hits("share/shareConfigV190123"));
        BrowserTXW page = (BrowserTXW) top(activity);
        assertTrue(page.url, page.url.startsWith("http://www.newsapp-test.example:8000/newsearn/facetoface_share.html?"));
        // the page's script asks for the link its QR code shows
        android.webkit.WebView web = (android.webkit.WebView) page.webView.getView();
        askPage(page, "getQrCodeUrl", "qr1");
        assertTrue("no answer", Screens.waitFor(() -> shadowOf(web).getLastLoadedUrl().contains("qr1")));
        String js = shadowOf(web).getLastLoadedUrl().replace("\\", ""); // the link as JSON in a JS string: its slashes escaped twice
        assertTrue(js, js.contains(StandInServer.start() + "h5/share.html?ch=ma_erweima&userId=" + App.userId()));
    }

    @Test
    public void anActivityPagesInviteSheetSendsTheInviteByQqFromTheShareConfig() throws Exception {
        MainActivity activity = openHome();
        openPage(activity, "h5/activity.html");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(QQ);
        askPage((BrowserTXW) top(activity), "inviteShare", null);
        assertTrue("no invite sheet", Screens.waitFor(() -> activity.findViewById(R.id.invite_qq) != null && activity.findViewById(R.id.invite_qq).isShown()));
        sharesToQq(activity, R.id.invite_qq, "h5inv_qq");
        assertTrue("the sheet stayed", Screens.waitFor(() -> activity.findViewById(R.id.invite_qq) == null));
    }

    @Test
    public void anActivityPagesInviteSheetSharesToWeChatMomentsBySmsAndToTheGroupPageWhosePictureIsSaved() throws Exception {
        MainActivity activity = openHome();
        BrowserTXW page = openPage(activity, "h5/activity.html");
        String link = StandInServer.start() + "h5/share.html?ch=%s&userId=" + App.userId();
        askPage(page, "inviteShare", null);
        assertTrue(Screens.waitFor(() -> activity.findViewById(R.id.invite_wChat) != null));
        activity.findViewById(R.id.invite_wChat).performClick();
        assertEquals("未安装微信", Screens.toast());
        assertTrue("the sheet stayed", Screens.waitFor(() -> activity.findViewById(R.id.invite_wChat) == null));

        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(ShareHelper.wechatImageComponent());
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(ShareHelper.wechatTimelineComponent());
        askPage(page, "inviteShare", null);
        assertTrue(Screens.waitFor(() -> activity.findViewById(R.id.invite_wChat) != null));
        activity.findViewById(R.id.invite_wChat).performClick();
        assertTrue("no share to WeChat", Screens.waitFor(() -> wechatShare(activity) != null));
        assertEquals("看新闻也能赚零花钱\n" + String.format(link, "h5inv_wechat"), startedShare.getStringExtra(Intent.EXTRA_TEXT));

        // Moments: the config's pictures, downloaded, the first one shared with the text
        startedShare = null;
        askPage(page, "inviteShare", null);
        assertTrue(Screens.waitFor(() -> activity.findViewById(R.id.invite_circle) != null));
        activity.findViewById(R.id.invite_circle).performClick();
        assertTrue("no share to Moments", Screens.waitFor(() -> wechatShare(activity) != null));
        assertEquals(ShareHelper.wechatTimelineComponent(), startedShare.getComponent());
        assertTrue(startedShare.getStringExtra("Kdescription"), startedShare.getStringExtra("Kdescription").startsWith("看新闻也能赚零花钱"));
        assertNotNull(startedShare.getParcelableExtra(Intent.EXTRA_STREAM));

        askPage(page, "inviteShare", null);
        assertTrue(Screens.waitFor(() -> activity.findViewById(R.id.invite_sms) != null));
        activity.findViewById(R.id.invite_sms).performClick();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals("smsto:", sms.getDataString());
        assertEquals(activity.getString(R.string.send_sms) + "?uId=" + App.userId() + "&ch=e&env=" + com.meltezo.xinwenzhuan.helper.ServerUrls.getEnvCode()
                + "&AB=" + App.isABTest(), sms.getStringExtra("sms_body"));

        // the QR code: the face-to-face page
        askPage(page, "inviteShare", null);
        assertTrue(Screens.waitFor(() -> activity.findViewById(R.id.invite_qrCode) != null));
        activity.findViewById(R.id.invite_qrCode).performClick();
        assertTrue("no QR code page", Screens.waitFor(() -> top(activity) != page && top(activity) instanceof BrowserTXW
                && ((BrowserTXW) top(activity)).url.startsWith(com.meltezo.xinwenzhuan.helper.ServerUrls.getFaceToFaceShareUrl() + "?")));
        back(activity);

        // the WeChat group: its page is answered the group's invite link and saves the group picture
        askPage(page, "inviteShare", null);
        assertTrue(Screens.waitFor(() -> activity.findViewById(R.id.invite_wechat_group) != null));
        activity.findViewById(R.id.invite_wechat_group).performClick();
        assertTrue("no group page", Screens.waitFor(() -> top(activity) != page && top(activity) instanceof BrowserTXW));
        BrowserTXW group = (BrowserTXW) top(activity);
        assertTrue(group.url, group.url.startsWith(activity.getString(R.string.task_master_wechat_group) + "?"));
        android.webkit.WebView web = (android.webkit.WebView) group.webView.getView();
        askPage(group, "getWechatQrCode", "g1");
        assertTrue("no answer", Screens.waitFor(() -> shadowOf(web).getLastLoadedUrl().contains("g1")));
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().replace("\\", "").contains(String.format(link, "h5inv_wechatmass")));
        int mass = StandInServer.hits("conf/wechatMassShare");
        askPage(group, "saveWechatGroupPic", null);
        assertTrue("no picture saved", Screens.waitFor(() -> "图片已保存到相册".equals(Screens.toast())));
        assertEquals(mass + 1, StandInServer.hits("conf/wechatMassShare"));
        askPage(group, "isSaveWechatGroupPic", "g2");
        assertTrue(Screens.waitFor(() -> shadowOf(web).getLastLoadedUrl().contains("g2") && shadowOf(web).getLastLoadedUrl().contains("true")));
    }

    @Test
    public void theGamePagesShareSheetSharesToWeChatFromTheShareConfigAndClosesAfterThreeSeconds() throws Exception {
        MainActivity activity = openHome();
        openPage(activity, "h5/game.html");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(ShareHelper.wechatImageComponent());
        askPage((BrowserTXW) top(activity), "gameShare", null);
        assertTrue("no share sheet", Screens.waitFor(() -> activity.findViewById(R.id.overlay_share_game_wx) != null));
        assertEquals(View.GONE, activity.findViewById(R.id.overlay_share_game_qzone).getVisibility());
        activity.findViewById(R.id.overlay_share_game_wx).performClick();
        assertTrue("no share to WeChat", Screens.waitFor(() -> wechatShare(activity) != null));
        assertEquals("看新闻也能赚零花钱\n" + StandInServer.start() + "h5/share.html?ch=928actgame_wechat&userId=" + App.userId(),
                startedShare.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue("the sheet stayed", Screens.waitFor(() -> activity.findViewById(R.id.overlay_share_game_wx) == null));

        // Moments: the config's first picture with the text
        startedShare = null;
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(ShareHelper.wechatTimelineComponent());
        askPage((BrowserTXW) top(activity), "gameShare", null);
        assertTrue(Screens.waitFor(() -> activity.findViewById(R.id.overlay_share_game_wx_circle) != null));
        activity.findViewById(R.id.overlay_share_game_wx_circle).performClick();
        assertTrue("no share to Moments", Screens.waitFor(() -> wechatShare(activity) != null));
        assertEquals(ShareHelper.wechatTimelineComponent(), startedShare.getComponent());
        assertNotNull(startedShare.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aGoodsPagesShareSheetSharesThePosterWhoseQrCodeHoldsTheGoodsLinkForWeChatOrMoments() throws Exception {
        MainActivity activity = openHome();
        openPage(activity, "h5/goods.html");
        JsonObject goods = new JsonObject();
        goods.addProperty("tipTitle", "分享给好友<font color='#FF2641'>赚佣金</font>");
        goods.addProperty("title", "保温杯 500ml");
        goods.addProperty("thumb", StandInServer.start() + "img/cup_300x300.png");
        goods.addProperty("wechat_url", StandInServer.start() + "h5/goods.html?id=7&ch=wechat");
        goods.addProperty("wechat_moment", StandInServer.start() + "h5/goods.html?id=7&ch=moment");
        goods.addProperty("price", 2990);
        goods.addProperty("coupon", 500);
        JsonObject params = new JsonObject();
        params.addProperty("share", goods.toString());
        askPage((BrowserTXW) top(activity), "pShare", null, params);
        assertTrue("no share sheet", Screens.waitFor(() -> activity.findViewById(R.id.overlay_goods_share_wx) != null));
        assertEquals("分享给好友赚佣金", ((TextView) activity.findViewById(R.id.overlay_goods_share_title)).getText().toString());
        activity.findViewById(R.id.overlay_goods_share_wx).performClick();
        assertEquals("未安装微信", Screens.toast());

        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(ShareHelper.wechatImageComponent());
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(ShareHelper.wechatTimelineComponent());
        activity.findViewById(R.id.overlay_goods_share_wx).performClick();
        assertTrue("no share to WeChat", Screens.waitFor(() -> wechatShare(activity) != null));
        assertEquals(ShareHelper.wechatImageComponent(), startedShare.getComponent());
        assertEquals(goods.get("wechat_url").getAsString(), qrCode(poster(750, 1334), 496, 1055, 194)); // the config's background

        startedShare = null;
        activity.findViewById(R.id.overlay_goods_share_wx_circle).performClick();
        assertTrue("no share to Moments", Screens.waitFor(() -> wechatShare(activity) != null));
        assertEquals(ShareHelper.wechatTimelineComponent(), startedShare.getComponent());
        assertEquals("保温杯 500ml", startedShare.getStringExtra("Kdescription"));
        assertEquals(goods.get("wechat_moment").getAsString(), qrCode(poster(750, 1334), 496, 1055, 194));
    }

    @Test
    public void walkEarnsShowOffSharesToWeChatThePosterOfTheStepsWithTheInviteInItsQrCode() throws Exception {
        MainActivity activity = openHome();
        // the step counter service counted 1200 steps today
        android.hardware.SensorManager sensors = (android.hardware.SensorManager) activity.getSystemService(android.content.Context.SENSOR_SERVICE);
        android.hardware.Sensor counter = org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors).addSensor(counter);
        com.meltezo.stepcounter.TodayStepService service = Robolectric.buildService(com.meltezo.stepcounter.TodayStepService.class).create().get();
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(activity, service.getClass()),
                service.onBind(new Intent(activity, service.getClass())));
        shadowOf(sensors).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder(counter, new float[]{52000}).build());
        shadowOf(sensors).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder(counter, new float[]{53200}).build());
        int walks = StandInServer.hits("walk/index");
        UrlRouter.handleUrl(addedFragment(activity, Home.class), "ne://walk-earn", false);
        assertTrue("no walk data", Screens.waitFor(() -> activity.findViewById(R.id.show_off) != null && StandInServer.hits("walk/index") > walks
                && Screens.texts(activity.getWindow().getDecorView()).contains("1200步")));
        int configs = StandInServer.hits("share/shareConfigV190123");
        activity.findViewById(R.id.show_off).performClick();
        assertTrue("no share sheet", Screens.waitFor(() -> activity.findViewById(R.id.overlay_walk_share_wx) != null
                && StandInServer.hits("share/shareConfigV190123") == configs + 1)); // the preview's poster
        activity.findViewById(R.id.overlay_walk_share_wx).performClick();
        assertEquals("未安装微信", Screens.toast());

        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(ShareHelper.wechatImageComponent());
        activity.findViewById(R.id.overlay_walk_share_wx).performClick();
        assertTrue("no share to WeChat", Screens.waitFor(() -> wechatShare(activity) != null));
        assertEquals(ShareHelper.wechatImageComponent(), startedShare.getComponent());
        // the config's 600x1200 background, its QR code at (380, 560), the steps' box black with yellow text
        Bitmap poster = poster(600, 1200);
        assertEquals(StandInServer.start() + "h5/share.html?ch=mastershow_wechat&userId=" + App.userId(), qrCode(poster, 380, 560, 200));
        assertTrue(dark(poster.getPixel(42, 675)));
        int yellow = 0;
        for (int x = 40; x < 263; x++) {
            for (int y = 673; y < 752; y++) {
                int p = poster.getPixel(x, y);
                yellow += Color.red(p) > 200 && Color.green(p) > 170 && Color.blue(p) < 80 ? 1 : 0;
            }
        }
        assertTrue("no steps in the box", yellow > 20);
    }

    @Test
    public void theVotePagesShareSheetSendsItsOwnChannelsShareToQq() throws Exception {
        MainActivity activity = openHome();
        askPage(openPage(activity, "h5/vote.html"), "showVoteShareOverlay", null);
        assertTrue("no share sheet", Screens.waitFor(() -> activity.findViewById(R.id.overlay_share_game_qq) != null));
        assertEquals(View.GONE, activity.findViewById(R.id.overlay_share_game_qzone).getVisibility());
        activity.findViewById(R.id.overlay_share_game_qq).performClick();
        assertEquals("未安装QQ", Screens.toast());
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(QQ);
        sharesToQq(activity, R.id.overlay_share_game_qq, "gcw_qq");
        assertTrue("the sheet stayed", Screens.waitFor(() -> activity.findViewById(R.id.overlay_share_game_qq) == null));
    }

    @Test
    public void aBlessingSharedFromItsPageToWeChatIsPaidOnceAtTheRewardCheckTenSecondsLater() throws Exception {
        MainActivity activity = openHome();
        openPage(activity, "h5/bless.html");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(ShareHelper.wechatImageComponent());
        assertTrue("no guest account", Screens.waitFor(() -> App.ownerInfo().getTicket() != null));
        int gold = StandInServer.gold(App.userId());
        JsonObject bless = new JsonObject();
        bless.addProperty("chName", "bless_wechat");
        bless.addProperty("poolName", "ne_bless");
        bless.addProperty("app", "wechat");
        bless.addProperty("from", "bless");
        askPage((BrowserTXW) top(activity), "callShareIncome", null, bless);
        assertTrue("no share to WeChat", Screens.waitFor(() -> wechatShare(activity) != null));
        assertEquals("看新闻也能赚零花钱\n" + StandInServer.start() + "h5/share.html?ch=bless_wechat&userId=" + App.userId(),
                startedShare.getStringExtra(Intent.EXTRA_TEXT));
        int checks = StandInServer.hits("share/blessing/completed");
        assertTrue("no reward", Screens.waitFor(() -> "奖励已发放".equals(Screens.toast())));
        assertEquals(checks + 1, StandInServer.hits("share/blessing/completed"));
        assertEquals(gold + 30, StandInServer.gold(App.userId()));

        // shared again: the check finds the day's blessing paid
        ShadowToast.reset();
        askPage((BrowserTXW) top(activity), "callShareIncome", null, bless);
        assertTrue(Screens.waitFor(() -> StandInServer.hits("share/blessing/completed") == checks + 2));
        AtomicInteger steps = new AtomicInteger();
        Screens.waitFor(() -> steps.incrementAndGet() > 10); // the check's answer arrives
        assertEquals(null, ShadowToast.getLatestToast());
        assertEquals(gold + 30, StandInServer.gold(App.userId()));
    }

    @Test
    public void aShareAdsTwoStepTaskReportsTheLinkAndThePictureSharedToMomentsAndThenPaysItsGold() throws Exception {
        MainActivity activity = openHome();
        assertTrue("no guest account", Screens.waitFor(() -> App.ownerInfo().getTicket() != null));
        int gold = StandInServer.gold(App.userId());
        // a feed share ad (type 9) for Moments (shareType 1) as a two-step task (styleType 3), without the feed's credit
        String json = "{\"id\":\"9108\",\"type\":9,\"ext\":{\"title\":\"好文分享：夏夜星空\",\"content\":\"一起看银河\",\"url\":\""
                + StandInServer.start() + "h5/share_9108.html\",\"imgUrl\":[\"" + StandInServer.start() + "img/ad9108_690x388.png\"],\"style\":201,\"shareImgUrl\":\"" + StandInServer.start() + "img/ad9108_share_600x900.png?qrSize=200&qrX=380&qrY=680\","
                + "\"shareType\":1,\"styleType\":3,\"shareReadGold\":5,\"shareTimes\":3,\"clkTrackUrl\":[],\"impTrackUrl\":[]}}";
        TabBase[] shown = new TabBase[1]; // the news tab shown
        assertTrue("no news tab", Screens.waitFor(() -> {
            for (Fragment f : Screens.fragments(activity)) shown[0] = shown[0] == null && f instanceof TabBase && f.isVisible() ? (TabBase) f : shown[0];
            return shown[0] != null;
        }));
        TabBase tab = shown[0];
        com.meltezo.xinwenzhuan.model.feedad.FeedShareAd ad = new com.meltezo.xinwenzhuan.model.feedad.FeedShareAd(
                new com.google.gson.Gson().fromJson(json, com.meltezo.xinwenzhuan.remote.model.VmAdInfo.ADInfo.class), false, 0, true, tab);
        ad.onItemClick(tab, tab.getView(), null); // tapped in the feed
        assertTrue("no share page", Screens.waitFor(() -> top(activity) instanceof com.meltezo.xinwenzhuan.controller.ad.ADShare));
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(ShareHelper.wechatImageComponent());
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(ShareHelper.wechatTimelineComponent());
        activity.findViewById(R.id.ad_share_share).performClick();
        int records = StandInServer.hits("cpw/findCpwFeedRecord");
        assertTrue("no task sheet", Screens.waitFor(() -> activity.findViewById(R.id.share_link) != null
                && StandInServer.hits("cpw/findCpwFeedRecord") > records && !activity.findViewById(R.id.get_coins).isEnabled()));
        assertEquals(Arrays.asList("分享链接", "分享图片"), Arrays.asList(((TextView) activity.findViewById(R.id.share_link)).getText().toString(),
                ((TextView) activity.findViewById(R.id.share_image)).getText().toString()));

        io.reactivex.schedulers.TestScheduler clock = new io.reactivex.schedulers.TestScheduler();
        io.reactivex.plugins.RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        try {
            // each step is reported 15 s after its share
            int domains = StandInServer.hits("grow/domain/replace");
            activity.findViewById(R.id.share_link).performClick();
            assertTrue(Screens.waitFor(() -> StandInServer.hits("grow/domain/replace") == domains + 1));
            AtomicInteger steps = new AtomicInteger();
            Screens.waitFor(() -> steps.incrementAndGet() > 5); // the countdown starts with the answer
            clock.advanceTimeBy(16, java.util.concurrent.TimeUnit.SECONDS);
            assertTrue("link step not reported", Screens.waitFor(() -> "已完成".equals(((TextView) activity.findViewById(R.id.share_link)).getText().toString())));
            assertTrue(!activity.findViewById(R.id.get_coins).isEnabled());
            // the link goes to a WeChat chat through the SDK, under the app id the stand-in names (appId/findUserAppId)
            Intent sdk = shadowOf(activity).getNextStartedActivity();
            assertEquals(new ComponentName("com.tencent.mm", "com.tencent.mm.plugin.base.stub.WXEntryActivity"), sdk.getComponent());
            assertTrue(sdk.getStringExtra("_mmessage_content"), sdk.getStringExtra("_mmessage_content").contains("wx_stand_in"));
            com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req req = new com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req();
            req.fromBundle(sdk.getExtras());
            String text = ((com.tencent.mm.opensdk.modelmsg.WXTextObject) req.message.mediaObject).text;
            assertTrue(text, text.endsWith("\n" + StandInServer.start() + "h5/share_9108.html?userId=" + App.userId() + "&adId=9108"));

            activity.findViewById(R.id.share_image).performClick();
            assertTrue("no share to Moments", Screens.waitFor(() -> wechatShare(activity) != null));
            assertEquals(ShareHelper.wechatTimelineComponent(), startedShare.getComponent());
            String link = StandInServer.start() + "h5/share_9108.html?userId=" + App.userId() + "&adId=9108";
            assertEquals("好文分享：夏夜星空\n" + link, startedShare.getStringExtra("Kdescription"));
            assertEquals(link, qrCode(poster(600, 900), 380, 680, 200)); // the share picture's QR code, placed by its address
            clock.advanceTimeBy(16, java.util.concurrent.TimeUnit.SECONDS);
            assertTrue("picture step not reported", Screens.waitFor(() -> activity.findViewById(R.id.get_coins).isEnabled()
                    && "已完成".equals(((TextView) activity.findViewById(R.id.share_image)).getText().toString())));
        } finally {
            io.reactivex.plugins.RxJavaPlugins.setComputationSchedulerHandler(null);
        }
        assertEquals("领取金币", ((TextView) activity.findViewById(R.id.get_coins)).getText().toString());
        activity.findViewById(R.id.get_coins).performClick();
        assertTrue("not paid", Screens.waitFor(() -> StandInServer.gold(App.userId()) == gold + 30));
        assertTrue(Screens.waitFor(() -> !activity.findViewById(R.id.get_coins).isEnabled()));
    }

    @Test
    public void aSharePicturesQrSizeIsReadFromAnAddressWithNoOtherParameter() {
        com.meltezo.xinwenzhuan.model.ADShareImgParams params = com.meltezo.xinwenzhuan.helper.UrlBuilder
                .of("http://img.example.com/ad9108_share_600x900.png?qrSize=200").toBean(com.meltezo.xinwenzhuan.model.ADShareImgParams.class);
        assertEquals(200, params.qrSize);
    }

    /** The last poster shared (sharePic/share_0.png), width x height. */
    private static Bitmap poster(int width, int height) throws Exception {
        byte[] jpeg = Files.readAllBytes(new File(FileStorage.get(App.instance()).getRootDir(), "sharePic/share_0.png").toPath());
        Bitmap poster = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(width, poster.getWidth());
        assertEquals(height, poster.getHeight());
        return poster;
    }

    /** The link in the poster's QR code of this size at (x, y). */
    private static String qrCode(Bitmap poster, int x, int y, int size) throws Exception {
        int side = size + 20;
        int[] pixels = new int[side * side];
        poster.getPixels(pixels, 0, side, x - 10, y - 10, side, side);
        com.google.zxing.BinaryBitmap image = new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
                new com.google.zxing.RGBLuminanceSource(side, side, pixels)));
        return new com.google.zxing.qrcode.QRCodeReader().decode(image).getText();
    }

    /** The loaded page's script calls func through the bridge (WebViewJavascriptBridge.send). */
    private static void askPage(BrowserTXW page, String func, String callbackId) throws Exception {
        askPage(page, func, callbackId, null);
    }

    /** The page's script calls func with these parameters (none when null). */
    private static void askPage(BrowserTXW page, String func, String callbackId, JsonObject params) throws Exception {
        android.webkit.WebView web = (android.webkit.WebView) page.webView.getView();
        shadowOf(web).getWebViewClient().onPageStarted(web, page.url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, page.url);
        JsonObject data = new JsonObject();
        data.addProperty("func", func);
        if (params != null) data.add("params", params);
        Screens.sendFromPage(web, data.toString(), callbackId);
    }

    private static final ComponentName QQ = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");

    /** The share button tapped: QQ gets the invite text with the channel's share link. */
    private void sharesToQq(FragmentActivity activity, int button, String ch) throws Exception {
        activity.findViewById(button).performClick();
        assertTrue("no share to QQ", Screens.waitFor(() -> qqShare(activity) != null));
        assertEquals("看新闻也能赚零花钱\n" + StandInServer.start() + "h5/share.html?ch=" + ch + "&userId=" + App.userId(),
                startedShare.getStringExtra(Intent.EXTRA_TEXT));
    }

    private Intent qqShare(FragmentActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null && QQ.equals(next.getComponent())) {
            startedShare = next;
        }
        return startedShare;
    }

    private Intent startedShare;

    private Intent wechatShare(FragmentActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null && next.getComponent() != null && "com.tencent.mm".equals(next.getComponent().getPackageName())) {
            startedShare = next;
        }
        return startedShare;
    }

    private static boolean dark(int pixel) {
        return Color.red(pixel) < 60 && Color.green(pixel) < 60 && Color.blue(pixel) < 60;
    }

    private static boolean differs(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b)) > 60;
    }

    /** Launches the app, skips the login guide and closes the guest red bag, as a new user does. */
    private static MainActivity openHome() throws Exception {
        MainActivity activity = Screens.launch().get();
        Screens.skipGuide(activity);
        assertTrue("no home", Screens.waitFor(() -> addedFragment(activity, Home.class) != null && addedFragment(activity, Home.class).getView() != null));
        Screens.closeOverlays(activity);
        return activity;
    }


    private static org.robolectric.android.controller.ActivityController<MainActivity> launched;

    /** Launches the app and signs in by phone with the code the stand-in sent, as a new user does. */
    private static MainActivity signInByPhone(String phone) throws Exception {
        launched = Screens.signInByPhone(phone);
        return launched.get();
    }

    /** A friend signing up on another phone with the inviter's code; returns the friend's account (userId, ticket). */
    private static JsonObject signUpElsewhere(String phone, String inviter) throws Exception {
        Screens.postToStandIn("user/sms3", "mobile=" + phone, null);
        return Screens.postToStandIn("user/registerLogin", "mobile=" + phone + "&verifyCode=" + StandInServer.smsCode(phone)
                + "&userInvite=" + inviter, null).getAsJsonObject("result");
    }

    /** A page of the stand-in opened from Home in the app's browser, once its web view is there. */
    private static BrowserTXW openPage(MainActivity activity, String path) throws Exception {
        addedFragment(activity, Home.class).open(BrowserTXW.ofUrl(StandInServer.start() + path));
        assertTrue(Screens.waitFor(() -> top(activity) instanceof BrowserTXW && ((BrowserTXW) top(activity)).webView != null));
        return (BrowserTXW) top(activity);
    }

    private static Fragment top(MainActivity activity) {
        return (Fragment) activity.getNavigator().findCurrentFragment();
    }

}
