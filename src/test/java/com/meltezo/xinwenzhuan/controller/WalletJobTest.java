package com.meltezo.xinwenzhuan.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.meltezo.xinwenzhuan.Screens.toast;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galriria.base.controller.ControllerState;
import com.meltezo.xinwenzhuan.Screens;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.application.StandInApp;
import com.meltezo.xinwenzhuan.controller.user.Address;
import com.meltezo.xinwenzhuan.controller.user.AliInfo;
import com.meltezo.xinwenzhuan.controller.user.PersonalCenter;
import com.meltezo.xinwenzhuan.controller.user.ReadInterest;
import com.meltezo.xinwenzhuan.controller.user.WxInfo;
import com.meltezo.xinwenzhuan.model.MainTab;
import com.meltezo.xinwenzhuan.remote.api.TaskService;
import com.xubai.taojinhao.R;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * Jobs 17-20 as a user runs them, signed in by phone on the server stand-in: the 我的钱包 tab and
 * its entries, the income detail and the gold→cash exchange, the mall page, the profile's address.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class WalletJobTest {
    private static int phones;
    private MainActivity activity;

    @Before
    public void signInByPhone() throws Exception {
        activity = Screens.signInByPhone("1390000" + (7000 + phones++)).get();
    }

    // ---------------------------------------------------------------- the wallet tab

    @Test
    public void theWalletShowsTheCoinsThatARewardAdded() throws Exception {
        openWallet();
        assertEquals("0", text(R.id.home_my_wallet_gold));

        int box = reward();
        Screens.selectTab(activity, MainTab.NEWS);
        Screens.selectTab(activity, MainTab.ME);
        assertTrue("the wallet kept its old gold: " + text(R.id.home_my_wallet_gold),
                Screens.waitFor(() -> String.valueOf(box).equals(text(R.id.home_my_wallet_gold))));
        assertEquals(box, StandInServer.gold(App.userId()));
        assertEquals("0.00", text(R.id.home_my_wallet_cash));
    }

    @Test
    public void theWalletsEntriesOpenTheirScreens() throws Exception {
        openWallet();
        assertEquals(Arrays.asList("任务大厅", "轻松一下", "我的收藏"), Screens.texts(find(R.id.wallet_new_other_recycler)));

        entry("我的收藏");
        assertTrue(Screens.waitFor(() -> top() instanceof Favorites));
        Screens.pressBack(activity);
        entry("轻松一下");
        assertTrue(Screens.waitFor(() -> top() instanceof BrowserGame));
        assertTrue(((BrowserGame) top()).url, ((BrowserGame) top()).url.startsWith(StandInServer.start() + "flappybird/"));
        Screens.pressBack(activity);
        click(R.id.home_my_wallet_settings);
        assertTrue(Screens.waitFor(() -> top() instanceof Settings));
        Screens.pressBack(activity);
        entry("任务大厅");
        TabLayout tabs = activity.findViewById(R.id.home_tab);
        assertTrue(Screens.waitFor(() -> tabs.getTabAt(tabs.getSelectedTabPosition()).getTag() == MainTab.TASK));
    }

    @Test
    public void theWalletsBannersOpenTheirPagesAndTheCompleteInfoBubbleTheProfileOnce() throws Exception {
        openWallet();
        android.support.v4.view.ViewPager pager = find(R.id.home_wallet_banner).findViewById(R.id.banner);
        assertTrue("no banners", Screens.waitFor(() -> find(R.id.home_wallet_banner).isShown() && pager.getAdapter().getCount() > 0));
        assertEquals("two banners and their loop copies", 4, pager.getAdapter().getCount());
        bannerPage(pager, 1).performClick(); // the first banner: ne://open-task-hall
        TabLayout tabs = activity.findViewById(R.id.home_tab);
        assertTrue(Screens.waitFor(() -> tabs.getTabAt(tabs.getSelectedTabPosition()).getTag() == MainTab.TASK));
        openWallet();
        bannerPage(pager, 2).performClick(); // the second: the turntable page on the stand-in
        assertTrue(Screens.waitFor(() -> top() instanceof BrowserTXW && ((BrowserTXW) top()).url.startsWith(StandInServer.start() + "h5/turntable.html")));
        Screens.pressBack(activity);

        // the bubble shows until the profile is complete; once tapped it is not asked for again
        int[] seen = {-1, 0}; // the wallet's own bubble requests answered before the tap: their count stays for a second
        Screens.waitFor(() -> {
            int h = StandInServer.hits("userShow/showBubble");
            seen[1] = h == seen[0] ? seen[1] + 1 : 0;
            seen[0] = h;
            return seen[1] >= 10;
        });
        assertTrue(find(R.id.wallet_new_complete_info).isShown());
        click(R.id.wallet_new_complete_info);
        assertTrue(Screens.waitFor(() -> top() instanceof PersonalCenter));
        Screens.pressBack(activity);
        int asked = StandInServer.hits("userShow/showBubble");
        Screens.selectTab(activity, MainTab.NEWS);
        openWallet();
        assertTrue("the bubble is asked for again", Screens.waitFor(() -> !find(R.id.wallet_new_complete_info).isShown()));
        assertEquals(asked, StandInServer.hits("userShow/showBubble"));
    }

    /** The banner pager's page at this adapter position (pages are laid out side by side). */
    private static View bannerPage(android.support.v4.view.ViewPager pager, int position) throws Exception {
        View[] page = new View[1];
        assertTrue("no banner page " + position, Screens.waitFor(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getWidth() > 0 && pager.getChildAt(i).getLeft() == position * pager.getWidth()) page[0] = pager.getChildAt(i);
            }
            return page[0] != null;
        }));
        return page[0];
    }

    // ---------------------------------------------------------------- income detail and exchange

    @Test
    public void anExchangeMovesTheGoldToCash() throws Exception {
        int box = reward();
        openIncomeDetail();
        assertEquals(String.valueOf(box), text(R.id.income_detail_coins));
        assertTrue(Screens.waitFor(() -> shown().containsAll(Arrays.asList("开宝箱", "+" + box + "金币"))));

        click(R.id.manual_exchange);
        int fen = box / 20; // 今日汇率：2000金币=1元
        assertTrue("no exchange overlay", Screens.waitFor(() -> Screens.texts(activity.getWindow().getDecorView())
                .containsAll(Arrays.asList("成功兑换0.0" + fen + "元", "手动兑换金币" + box))));
        assertEquals(0, StandInServer.gold(App.userId()));
        assertEquals(fen, StandInServer.cash(App.userId()));
        assertTrue(Screens.waitFor(() -> "0".equals(text(R.id.income_detail_coins)) && ("0.0" + fen).equals(text(R.id.income_detail_cash))));
        assertEquals("提现约0.0" + fen + "元", text(R.id.withdraw_amount));
        assertTrue("the gold list kept its old page", Screens.waitFor(() -> shown().contains("-" + box + "金币")));

        ((TabLayout) activity.findViewById(R.id.coin_cash_tabs)).getTabAt(1).select();
        assertTrue(Screens.waitFor(() -> shown().containsAll(Arrays.asList("金币兑换", "+0.0" + fen + "元"))));
        assertTrue("cash times are read in seconds", shown().stream().anyMatch(s -> s.startsWith(
                new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()))));
    }

    @Test
    public void theIncomeDetailsWithdrawAndShowOffButtonsOpenTheirPagesForTheUser() throws Exception {
        int bonus = StandInServer.hits("taskDaily/newShareIncome");
        openIncomeDetail();
        served("taskDaily/newShareIncome", bonus);
        click(R.id.withdraw);
        assertTrue(Screens.waitFor(() -> top() instanceof BrowserTXW && !(top() instanceof IncomeDetail)));
        String url = ((BrowserTXW) top()).url;
        assertTrue(url, url.startsWith("http://shop.newsapp-test.example/mall/static/index.html?userId=" + App.userId()
                + "&ticket=" + App.ownerInfo().getTicket() + "&baseKey="));
        Screens.pressBack(activity);
        click(R.id.income_detail_share);
        assertTrue(Screens.waitFor(() -> top() instanceof BrowserTXW && !(top() instanceof IncomeDetail)));
        url = ((BrowserTXW) top()).url;
        assertTrue(url, url.startsWith(StandInServer.start() + "h5/share_income.html?btnText=") && url.contains("&totalIncome=0"));
    }

    @Test
    public void tooFewCoinsToExchangeOffersWaysToEarnAndMovesNothing() throws Exception {
        openIncomeDetail();
        int asked = StandInServer.hits("credit/exchangeCurGold");
        click(R.id.manual_exchange);
        assertTrue("no overlay for too few coins", Screens.waitFor(() -> find(R.id.read_earn) != null));
        assertEquals(asked + 1, StandInServer.hits("credit/exchangeCurGold"));
        assertEquals(0, StandInServer.cash(App.userId()));
        assertEquals("0.00", text(R.id.income_detail_cash));
    }

    // ---------------------------------------------------------------- withdraw: the mall page

    @Test
    public void theMallOpensOnTheStandInWithTheUsersTicket() throws Exception {
        openWallet();
        click(R.id.home_my_wallet_mall);
        assertTrue(Screens.waitFor(() -> top() instanceof BrowserRefreshable));
        String url = ((BrowserRefreshable) top()).url;
        String ticket = App.ownerInfo().getTicket();
        String prefix = StandInServer.start() + "mall/static/index.html?userId=" + App.userId() + "&ticket=" + ticket + "&baseKey=";
        assertTrue(url, url.startsWith(prefix) && url.endsWith("&pkg=1&version=3.5.5.5"));
        String baseKey = url.substring(prefix.length(), url.indexOf("&pkg="));
        assertTrue(new String(Base64.getDecoder().decode(baseKey), StandardCharsets.UTF_8).endsWith("^" + App.userId() + "^" + ticket));
    }

    @Test
    public void bindingAlipayWithoutTheAlipayAppLeavesTheAccountUnbound() throws Exception {
        openPersonalCenter();
        assertEquals("未设置", text(R.id.aliinfo));
        int checks = StandInServer.hits("api/user/checkOrderAccount");
        click(R.id.aliinfo_container);
        served("api/user/checkOrderAccount", checks);
        assertTrue(top() instanceof AliInfo);
        assertEquals("未绑定支付宝", text(R.id.nickname));
        int asked = StandInServer.hits("api/user/authParam");
        int infos = StandInServer.hits("api/user/authAliUserInfo");
        click(com.fifthera.ecmall.R.id.container);
        assertTrue(Screens.waitFor(() -> "授权取消".equals(toast())));
        assertEquals(asked + 1, StandInServer.hits("api/user/authParam"));
        assertEquals(infos, StandInServer.hits("api/user/authAliUserInfo"));
        assertEquals("未绑定支付宝", text(R.id.nickname));
    }

    @Test
    public void bindingWeChatWithoutTheWeChatAppAsksNothing() throws Exception {
        openPersonalCenter();
        assertEquals("未绑定", text(R.id.wxinfo));
        int loads = StandInServer.hits("api/user/getWechatAccount");
        click(R.id.wxinfo_container);
        served("api/user/getWechatAccount", loads);
        assertTrue(top() instanceof WxInfo);
        assertEquals("未绑定微信", text(R.id.nickname));
        int checks = StandInServer.hits("api/user/checkOrderAccount");
        click(com.fifthera.ecmall.R.id.container);
        assertEquals("未安装微信", toast());
        assertEquals(checks, StandInServer.hits("api/user/checkOrderAccount"));
    }

    // ---------------------------------------------------------------- profile and address

    @Test
    public void aSavedAddressShowsOnReopening() throws Exception {
        openAddress();
        fillAddress("张三", "13912345678", "科技园路1号", "3栋201");
        click(R.id.area_container);
        pick("广东省", "深圳市", "南山区");
        assertEquals("广东省 深圳市 南山区", text(R.id.area));
        click(R.id.submit);
        assertTrue(Screens.waitFor(() -> "编辑".equals(text(R.id.submit))));
        assertEquals("地址设置成功", toast());

        Screens.pressBack(activity);
        assertTrue(Screens.waitFor(() -> top() instanceof PersonalCenter && "已填写".equals(text(R.id.address))));
        click(R.id.address_container);
        assertTrue(Screens.waitFor(() -> top() instanceof Address && "张三".equals(text(R.id.name))));
        assertEquals(Arrays.asList("13912345678", "广东省 深圳市 南山区", "科技园路1号", "3栋201", "编辑"),
                Arrays.asList(text(R.id.phone), text(R.id.area), text(R.id.street), text(R.id.address_detail), text(R.id.submit)));
        assertFalse("a saved address is locked until 编辑", activity.findViewById(R.id.name).isEnabled());
    }

    @Test
    public void anAddressWithoutItsAreaIsNotSent() throws Exception {
        openAddress();
        fillAddress("张三", "13912345678", "科技园路1号", "3栋201");
        int saves = StandInServer.hits("api/user/saveAddress");
        click(R.id.submit);
        assertEquals("请填写地区", toast());
        Screens.waitFor(() -> true);
        assertEquals(saves, StandInServer.hits("api/user/saveAddress"));
        assertEquals("提交", text(R.id.submit));
    }

    @Test
    public void aChosenGenderShowsOnReopeningTheProfile() throws Exception {
        openPersonalCenter();
        click(R.id.gender_container);
        Screens.tapText(activity, "女");
        assertTrue(Screens.waitFor(() -> "女".equals(text(R.id.gender))));
        assertEquals("性别设置成功", toast());
        Screens.pressBack(activity);
        click(R.id.avatar);
        assertTrue(Screens.waitFor(() -> top() instanceof PersonalCenter && "女".equals(text(R.id.gender))));
    }

    @Test
    public void readingInterestsChosenShowOnTheProfile() throws Exception {
        openReadInterest();
        Screens.tapText(activity, "科技");
        Screens.tapText(activity, "美食");
        Screens.tapText(activity, "体育");
        click(R.id.submit);
        assertTrue(Screens.waitFor(() -> "设置成功".equals(toast())));
        Screens.pressBack(activity);
        assertTrue(Screens.waitFor(() -> top() instanceof PersonalCenter
                && Screens.texts(find(R.id.likes)).equals(Arrays.asList("科技", "美食", "体育"))));
    }

    @Test
    public void fewerThanThreeInterestsAreNotSent() throws Exception {
        openReadInterest();
        Screens.tapText(activity, "科技");
        Screens.tapText(activity, "美食");
        int saves = StandInServer.hits("userShow/insertOrUpdateInfo");
        click(R.id.submit);
        assertEquals("请至少选择3个类别", toast());
        Screens.waitFor(() -> true);
        assertEquals(saves, StandInServer.hits("userShow/insertOrUpdateInfo"));
    }

    /** A reward the app asks for (the treasure box); returns the coins it added. */
    private int reward() throws Exception {
        AtomicInteger gold = new AtomicInteger(-1);
        TaskService.getInstance().openTreasureBox().subscribe(box -> gold.set(box.amount), e -> gold.set(0));
        assertTrue(Screens.waitFor(() -> gold.get() >= 0));
        assertTrue("no reward", gold.get() > 0);
        return gold.get();
    }

    /** Opens the 我的钱包 tab and waits for its credit/page. */
    private void openWallet() throws Exception {
        int pages = StandInServer.hits("credit/page");
        Screens.selectTab(activity, MainTab.ME);
        assertTrue("no wallet", Screens.waitFor(() -> StandInServer.hits("credit/page") > pages
                && !((SwipeRefreshLayout) find(R.id.home_my_wallet_swipe)).isRefreshing()));
    }

    /** Waits until the stand-in answered route once more than before, and the app had time to take the answer. */
    private static void served(String route, int before) throws Exception {
        assertTrue("no " + route, Screens.waitFor(() -> StandInServer.hits(route) > before));
        AtomicInteger steps = new AtomicInteger();
        Screens.waitFor(() -> steps.incrementAndGet() > 10);
    }

    private void openIncomeDetail() throws Exception {
        openWallet();
        click(R.id.home_my_wallet_gold_wrapper);
        assertTrue(Screens.waitFor(() -> top() instanceof IncomeDetail));
    }

    private void openPersonalCenter() throws Exception {
        openWallet();
        click(R.id.avatar);
        assertTrue(Screens.waitFor(() -> top() instanceof PersonalCenter && "未填写".equals(text(R.id.address))));
    }

    private void openReadInterest() throws Exception {
        openPersonalCenter();
        click(R.id.basic);
        click(R.id.like_container);
        assertTrue(Screens.waitFor(() -> top() instanceof ReadInterest && Screens.texts(find(R.id.interests)).size() == 6));
    }

    private void openAddress() throws Exception {
        openPersonalCenter();
        int loads = StandInServer.hits("api/user/getAddress");
        click(R.id.address_container);
        served("api/user/getAddress", loads);
        assertTrue(top() instanceof Address && "提交".equals(text(R.id.submit)));
    }

    private void fillAddress(String name, String phone, String street, String detail) {
        type(R.id.name, name);
        type(R.id.phone, phone);
        type(R.id.street, street);
        type(R.id.address_detail, detail);
    }

    /** Taps each region in the AddressPicker's list, then 确定. */
    private void pick(String... regions) throws Exception {
        ViewGroup picker = (ViewGroup) find(R.id.address_picker);
        assertTrue(Screens.waitFor(() -> picker.isShown()));
        ListView list = null;
        for (int i = 0; i < picker.getChildCount(); i++) if (picker.getChildAt(i) instanceof ListView) list = (ListView) picker.getChildAt(i);
        for (String region : regions) {
            int at = -1;
            for (int i = 0; i < list.getAdapter().getCount(); i++) if (region.equals(list.getAdapter().getItem(i))) at = i;
            assertTrue("no region " + region, at >= 0);
            list.performItemClick(null, at, at);
        }
        for (int i = 0; i < picker.getChildCount(); i++) {
            if (picker.getChildAt(i) instanceof TextView && "确定".equals(((TextView) picker.getChildAt(i)).getText().toString())) {
                picker.getChildAt(i).performClick();
            }
        }
    }

    /** Taps a wallet entry by its label. */
    private void entry(String label) throws Exception {
        ViewGroup list = (ViewGroup) find(R.id.wallet_new_other_recycler);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.texts(list.getChildAt(i)).contains(label)) {
                assertTrue(list.getChildAt(i).performClick());
                return;
            }
        }
        throw new AssertionError("no entry " + label);
    }

    private ControllerState top() {
        return activity.getNavigator().findCurrentFragment();
    }

    /** The texts of the screen on top. */
    private List<String> shown() {
        return Screens.texts(((Fragment) top()).getView());
    }

    /** The view of the screen on top, else of the whole window (the Home tabs, overlays). */
    private View find(int id) {
        View v = top() instanceof Fragment && ((Fragment) top()).getView() != null ? ((Fragment) top()).getView().findViewById(id) : null;
        return v != null ? v : activity.findViewById(id);
    }

    private String text(int id) {
        View v = find(id);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    private void click(int id) {
        assertTrue(find(id).performClick());
    }

    private void type(int id, String text) {
        ((TextView) find(id)).setText(text);
    }
}
