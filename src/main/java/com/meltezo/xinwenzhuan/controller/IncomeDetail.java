/*
 * Shows the user's coin and cash balances, total income and a tab strip that switches between two
 * IncomeDetailIndex lists, each created on first use. initView fills the header from the values
 * given to newInstance and from ConfigHolder, builds the tabs, registers with WXEntryActivity for
 * share results and loads the mall entry. Clicks route through onClick to web pages, the mall or
 * exchangeCoins. A successful exchange rolls the balances to the server's new values, updates the
 * fields, shows a success overlay and reloads any list fragments already created. The share
 * handler added in initView is removed in onDestroy.
 */
package com.meltezo.xinwenzhuan.controller;

import android.content.Intent;
import android.graphics.Typeface;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.lib_http.BaseResponse;
import com.android.lib_http.ApiError;
import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.meltezo.xinwenzhuan.helper.AmountFormatter;
import com.meltezo.xinwenzhuan.helper.Colors;
import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.helper.EventHelper;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.OverlayHelper;
import com.meltezo.xinwenzhuan.helper.ServerUrls;
import com.meltezo.xinwenzhuan.helper.SoundPlayer;
import com.meltezo.xinwenzhuan.helper.SpanBuilder;
import com.meltezo.xinwenzhuan.helper.TabLayoutHelper;
import com.meltezo.xinwenzhuan.helper.UrlBuilder;
import com.meltezo.xinwenzhuan.helper.UrlRouter;
import com.meltezo.xinwenzhuan.remote.api.IncomeApi;
import com.meltezo.xinwenzhuan.remote.api.TaskService;
import com.meltezo.xinwenzhuan.remote.api.UserRemote;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmExchange;
import com.meltezo.xinwenzhuan.remote.model.user.VmIncomeWelMall;
import com.meltezo.xinwenzhuan.view.CreditWheelTextView;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.helper.ViewUtils;
import com.galriria.base.view.Overlay;
import com.xubai.taojinhao.R;
import com.xubai.taojinhao.wxapi.WXEntryActivity;

@Instrumented
@SuppressWarnings("deprecation")
public class IncomeDetail extends BaseFragment implements View.OnClickListener, IWXAPIEventHandler {

    TextView withdrawAmountText;
    TextView manualExchangeButton;
    TextView withdrawButton;
    TextView shareButton;
    TextView tipText;

    /**
     * 0 -- coins
     * 1 -- cash
     */
    int tabIndex;
    /**
     * Coin and cash balances as last shown. A successful exchange replaces both with the server's
     * values after the roll animation starts.
     */
    int coinCount;
    int cashCredit;
    /**
     * Sent as the totalIncome parameter of the share page URL. The success overlay replaces it
     * with the server's total.
     */
    int totalIncome;

    TextView totalIncomeText;
    CreditWheelTextView cashText;
    CreditWheelTextView coinsText;
    ImageView act1Icon;
    ImageView act2Icon;
    TextView mostPayText;
    ImageView act3Icon;
    TabLayout tabs;

    private String[] tabTitles;

    /**
     * Slots 0 and 1 hold the list fragments for the coin and cash tabs. Each slot stays null until
     * getFragment first creates it.
     */
    private BaseFragment[] fragments;
    /**
     * Counts the fragments created so far. showTab uses it to tell the first fragment from later
     * ones.
     */
    private int loadedFragmentCount;

    /**
     * Stored as each tab's tag. The listener reads the tag back and uses it as the fragment index.
     */
    private static final int[] TAB_TAGS = new int[]{0, 1};


    /**
     * Any tabIndex other than 0 opens the cash tab, as initTabs shows. credit is kept as
     * cashCredit, the integer amount passed to AmountFormatter.
     */
    public static IncomeDetail newInstance(int tabIndex, int coinCount, int credit, int totalIncome) {
        IncomeDetail fragment = new IncomeDetail();
        fragment.tabIndex = tabIndex;
        fragment.coinCount = coinCount;
        fragment.cashCredit = credit;
        fragment.totalIncome = totalIncome;
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.income_detail;
    }

    @Override
    public void initView() {
        // Allocated before initTabs runs, because initTabs can call getFragment through showTab.
        fragments = new BaseFragment[2];

        tabTitles = new String[]{getString(R.string.share_income_tab_coin), getString(R.string.share_income_tab_cash)};

        getTitleBar().setTitle(getString(R.string.share_income_title))
                .setMoreText(getString(R.string.share_income_more))
                .setMoreClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CrashTrail.getInstance().onClickEventEnter(v, IncomeDetail.class);
                        open(IncomeDetailIndex.newInstance(IncomeDetail.this, 2).initArguments());
                        EventLogger.logClick("收入明细页", "现金支出");
                        CrashTrail.getInstance().onClickEventEnd(v, IncomeDetail.class);
                    }
                });

        tabs = (TabLayout) findView(R.id.coin_cash_tabs);

        totalIncomeText = (TextView) findView(R.id.total_income);
        cashText = (CreditWheelTextView) findView(R.id.income_detail_cash);
        coinsText = (CreditWheelTextView) findView(R.id.income_detail_coins);

        shareButton = (TextView) findView(R.id.income_detail_share);
        shareButton.setOnClickListener(this);

        tipText = (TextView) findView(R.id.tip);
        // Worked number: a goldRateMultiple of 1 gives 1 * 20 * 100 = 2000 coins per yuan. Other
        // multiples scale that figure linearly.
        tipText.setText("今日汇率：" + (ConfigHolder.getConf().goldRateMultiple * 20 * 100) + "金币=1元");

        manualExchangeButton = (TextView) findView(R.id.manual_exchange);
        manualExchangeButton.setOnClickListener(this);

        withdrawButton = (TextView) findView(R.id.withdraw);
        withdrawButton.setOnClickListener(this);

        // The header starts from the values passed to newInstance. A successful exchange
        // overwrites these texts later.
        coinsText.setText(String.valueOf(coinCount));
        cashText.setText(AmountFormatter.formatHundredths(cashCredit));
        totalIncomeText.setText(AmountFormatter.formatHundredths(totalIncome));

        withdrawAmountText = (TextView) findView(R.id.withdraw_amount);
        withdrawAmountText.setText("提现约" + AmountFormatter.formatHundredths(cashCredit) + "元");

        mostPayText = (TextView) findView(R.id.most_pay);

        act1Icon = (ImageView) findView(R.id.act1);
        act2Icon = (ImageView) findView(R.id.act2);
        act3Icon = (ImageView) findView(R.id.act3);
        act1Icon.setOnClickListener(this);
        act2Icon.setOnClickListener(this);
        act3Icon.setOnClickListener(this);

        initTabs();

        // Paired with removeEventHandler in onDestroy, so this page stops receiving onResp once it
        // is destroyed.
        WXEntryActivity.addEventHandler(this);

        // Reports the share-income event to the server. The success body is not used, because
        // handleResponse is empty.
        TaskService.getInstance().shareNewIncome(true)
                .subscribe(new ResponseSubscriber<BaseResponse>(lifecycle) {
                    @Override
                    public void onSuccess(BaseResponse baseResponse) {
                        handleResponse(baseResponse);
                    }

                    protected void handleResponse(BaseResponse baseResponse) {
                    }
                });

        // The same config text is also sent as the btnText parameter when the share page opens in
        // the browser.
        shareButton.setText(ConfigHolder.getConf().shareIncomeBtnTxt);

        loadMall();
    }

    /**
     * Asks the server whether to show the mall entry. If the answer is no, or the call fails,
     * act2Icon and mostPayText keep their layout visibility.
     */
    private void loadMall() {
        IncomeApi.getInstance().getWelMallEntry()
                .subscribe(new ResponseSubscriber<VmIncomeWelMall>(lifecycle) {
                    @Override
                    public void onSuccess(VmIncomeWelMall vmIncomeWelMall) {
                        showMallEntry(vmIncomeWelMall);
                    }

                    protected void showMallEntry(VmIncomeWelMall vmIncomeWelMall) {
                        if (vmIncomeWelMall.entry) {
                            ViewUtils.show(new View[]{act2Icon, mostPayText});
                            // A rate below 1 is raised to 1, so the cap is never less than the
                            // cash balance. Example: cashCredit 350 with rate 3 passes 1050 to the
                            // formatter.
                            if (vmIncomeWelMall.rate < 1) vmIncomeWelMall.rate = 1;
                            mostPayText.setText("最高抵" + AmountFormatter.formatHundredths(cashCredit * vmIncomeWelMall.rate) + "元");
                        }
                    }

                    // Errors are swallowed, so no toast appears and the entry stays as laid out.
                    @Override
                    public void onApiError(ApiError apiError) {
                    }
                });
    }

    private void initTabs() {
        for (int i = 0; i < TAB_TAGS.length; i++) {
            TabLayout.Tab tab = tabs.newTab();
            // The tab label's initial style does not come from this call. It comes from the bold
            // check below and, after that, from the listener.
            TextView tabView = (TextView) createTabView(i, tab.isSelected());
            tab.setTag(TAB_TAGS[i]);
            tabView.setText(tabTitles[i]);
            tabs.addTab(tab.setCustomView(tabView));
            // Bolds the starting tab directly, because the selection listener is not attached yet.
            if (i == tabIndex) {
                tabView.setTypeface(Typeface.DEFAULT_BOLD);
            }
        }

        TabLayout.OnTabSelectedListener tabSelectedListener = new IncomeDetail.TabSelectedListener();

        tabs.addOnTabSelectedListener(tabSelectedListener);

        // TabLayout auto-selects the first tab added, so selecting tab 0 again counts only as a
        // reselect and fires no onTabSelected. That is why showTab(0) is called by hand. Selecting
        // tab 1 is a real change, so the listener shows that tab and bolds it.
        if (tabIndex == 0) {
            tabs.getTabAt(0).select();
            showTab(0);
        } else {
            tabs.getTabAt(1).select();
        }

        TabLayoutHelper.setTabMargins(tabs, 60);
    }

    /**
     * Handles the six views registered in initView, choosing by view id. Each branch opens its
     * target and then logs the click. act1 and withdraw share the same target.
     */
    @Override
    public void onClick(View view) {
        CrashTrail.getInstance().onClickEventEnter(view, IncomeDetail.class);
        switch (view.getId()) {
            case R.id.income_detail_share:
                // UrlRouter gets the first chance at the URL. Only when it returns false does the
                // page open in BrowserTXW, with the button text, common params and current
                // totalIncome appended and sharing turned off.
                if (!UrlRouter.handleUrl(this, ConfigHolder.getConf().shareIncomeJumpUrl, false)) {
                    open(BrowserTXW.ofUrl(UrlBuilder.of(ConfigHolder.getConf().shareIncomeJumpUrl)
                            .appendParam("btnText", ConfigHolder.getConf().shareIncomeBtnTxt)
                            .appendCommonParams()
                            .appendParam("totalIncome", String.valueOf(totalIncome))
                            .getUrl()).withShare(false));
                }
                EventLogger.logClick("收入明细页", "炫耀一下");
                break;
            case R.id.act1:
            case R.id.withdraw:
                // Mall home page, with the user id, ticket and base key appended as query
                // parameters.
                open(BrowserTXW.ofUrl(UrlBuilder.of(ServerUrls.getMallHomeUrl()).appendUserId().appendTicket().appendBaseKey().getUrl()));
                EventLogger.logClick("收入明细页", "零钱提现");
                break;
            case R.id.act2:
                open(BrowserWelfareMall.newInstance());
                EventLogger.logClick("收入明细页", "购物商城");
                break;
            case R.id.act3:
                open(BrowserTXW.ofUrl(UrlBuilder.of(ServerUrls.getDonationUrl()).appendCommonParams().getUrl()));
                EventLogger.logClick("收入明细页", "淘公益");
                break;
            case R.id.manual_exchange:
                exchangeCoins();
                EventLogger.logClick("收入明细页", "兑换零钱");
                break;
            default:
                break;
        }
        CrashTrail.getInstance().onClickEventEnd(view, IncomeDetail.class);
    }

    private void exchangeCoins() {
        // When config turns manual exchange off, only a one-button message overlay is shown and no
        // request is sent.
        if (!ConfigHolder.getConf().manualExchangeOn) {
            Overlay.withMessage("当前兑换用户太多，请您稍后重试或者等待今晚十二点自动兑换")
                    .singleButton()
                    .show(getHostActivity());
        } else {
            UserRemote.getInstance().exchangeGold()
                    .subscribe(new ResponseSubscriber<VmExchange>(lifecycle) {
                        @Override
                        public void onSuccess(VmExchange vmExchange) {
                            handleExchange(vmExchange);
                        }

                        protected void handleExchange(VmExchange vmExchange) {
                            // The roll runs from the amounts last shown to the current
                            // ones returned by the server.
                            coinsText.setText(String.valueOf(coinCount));
                            coinsText.setTargetText((CharSequence) String.valueOf(vmExchange.currGold))
                                    .startRoll(true);

                            cashText.setText(AmountFormatter.formatHundredths(cashCredit));
                            cashText.setTargetText((CharSequence) AmountFormatter.formatHundredths(vmExchange.currCredit))
                                    .startRoll(true);

                            // The fields are updated only after the rolls start, because the roll
                            // start values above read the old fields.
                            coinCount = vmExchange.currGold;
                            cashCredit = vmExchange.currCredit;
                            withdrawAmountText.setText("提现约" + AmountFormatter.formatHundredths(cashCredit) + "元");

                            // The header total takes the server value at once. The totalIncome
                            // field itself is updated when the success overlay is created.
                            totalIncomeText.setText(AmountFormatter.formatHundredths(vmExchange.totalIncome));

                            showExchangeSuccess(vmExchange);

                            SoundPlayer.playExchange();

                            // Reloads only the list fragments already created. Null slots belong
                            // to tabs that were never opened.
                            for (BaseFragment fragment : fragments) {
                                if (fragment != null && fragment instanceof IncomeDetailIndex) {
                                    ((IncomeDetailIndex) fragment).loadData(true);
                                }
                            }
                        }

                        @Override
                        public void onApiError(ApiError apiError) {
                            switch (apiError.getCode()) {
                                // Only these two codes show the failure overlay. Any other error
                                // shows a short toast.
                                case 50001:
                                case 50002:
                                    showExchangeFailed();
                                    break;
                                default:
                                    ToastUtils.showShort("兑换失败，请稍后重试");
                                    break;
                            }
                        }
                    });
        }
    }

    private void showExchangeSuccess(final VmExchange vmExchange) {
        Overlay.create(R.layout.__success_exchange)
                .setOnCreated(new Overlay.OnOverlayCreated() {
                    @Override
                    public void onCreated(final Overlay overlay, View view) {

                        EventLogger.logPageView("手动兑换金币弹窗");

                        TextView exchangeMoneyText = (TextView) view.findViewById(R.id.exchanged_money);
                        TextView exchangeGoldText = (TextView) view.findViewById(R.id.exchanged_gold);
                        TextView goEarnMore = (TextView) view.findViewById(R.id.go_earn_more);

                        // The colour range starts after the four-character prefix and ends at
                        // tips.length(), so the amount is coloured and the trailing unit character
                        // is not. An amount formatted as 3.50 gives the range 4 to 8.
                        String tips = "成功兑换" + AmountFormatter.formatHundredths(vmExchange.credit);
                        exchangeMoneyText.setText(
                                SpanBuilder.create(tips + "元")
                                        .setForegroundColor(Colors.COLOR_NAVY, "成功兑换".length(), tips.length())
                                        .build()
                        );
                        exchangeGoldText.setText("手动兑换金币" + vmExchange.gold);

                        // Stored here so a later share click sends the new total in its URL.
                        totalIncome = vmExchange.totalIncome;

                        goEarnMore.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                CrashTrail.getInstance().onClickEventEnter(view, IncomeDetail.class);
                                EventLogger.logClick("手动兑换金币弹窗", "去赚更多");
                                open(BrowserMaster.newInstance());
                                OverlayHelper.dismiss(overlay);
                                CrashTrail.getInstance().onClickEventEnd(view, IncomeDetail.class);
                            }
                        });
                    }
                })
                .show(getHostActivity());
    }

    /**
     * Failure overlay offering two ways to earn more. Each button dismisses the overlay and closes
     * this page, then calls EventHelper.openFeed or openMaster.
     */
    private void showExchangeFailed() {
        EventLogger.logPageView("收入明细弹窗");
        Overlay.create(R.layout.__unable_exchange)
                .setOnCreated(new Overlay.OnOverlayCreated() {
                    @Override
                    public void onCreated(final Overlay overlay, View view) {
                        TextView earnByRead = (TextView) view.findViewById(R.id.read_earn);
                        TextView earnByInvite = (TextView) view.findViewById(R.id.invite_earn);

                        earnByRead.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                CrashTrail.getInstance().onClickEventEnter(view, IncomeDetail.class);
                                EventLogger.logClick("收入明细弹窗", "阅读赚钱");
                                overlay.dismiss();
                                close();
                                EventHelper.openFeed();
                                CrashTrail.getInstance().onClickEventEnd(view, IncomeDetail.class);
                            }
                        });
                        earnByInvite.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                CrashTrail.getInstance().onClickEventEnter(view, IncomeDetail.class);
                                EventLogger.logClick("收入明细弹窗", "邀请赚钱");
                                overlay.dismiss();
                                close();
                                EventHelper.openMaster();
                                CrashTrail.getInstance().onClickEventEnd(view, IncomeDetail.class);
                            }
                        });
                    }
                })
                .show(getHostActivity());
    }


    /**
     * Requests arriving through WXEntryActivity need no handling on this page.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Success and user cancel stay silent. Any other error code shows a share-failed toast.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                break;
            default:
                ToastUtils.showShort("分享失败");
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLazyLoad() {

    }

    /**
     * getFragment is evaluated before the comparison, so a fragment created in this call is
     * already counted. The very first call sees 1, and every call after a second fragment exists
     * sees 2.
     */
    private void showTab(int index) {
        // the first fragment created is added, later ones are switched to
        showFragment(getFragment(index), R.id.fl_content, loadedFragmentCount == 1);
    }

    /**
     * Returns the cached fragment for the index, creating it on first use and counting it in
     * loadedFragmentCount.
     */
    private BaseFragment getFragment(int index) {
        BaseFragment fragment = fragments[index];
        if (fragment == null) {
            loadedFragmentCount++;
            switch (index) {
                case 0:
                    // The second argument given to IncomeDetailIndex is the same as the tab index.
                    fragment = (BaseFragment) IncomeDetailIndex.newInstance(this, 0).initArguments();
                    fragments[0] = fragment;
                    break;
                case 1:
                    fragment = (BaseFragment) IncomeDetailIndex.newInstance(this, 1).initArguments();
                    fragments[1] = fragment;
                    break;
                default:
                    fragment = (BaseFragment) IncomeDetailIndex.newInstance(this, 0).initArguments();
                    fragments[0] = fragment;
                    break;
            }
        }

        return fragment;
    }

    /**
     * Inflates the shared tab layout against tabs. initTabs then sets the text and tag and adds
     * the tab.
     */
    private View createTabView(int position, boolean selected) {
        return ViewUtils.inflate(R.layout.__tab_normal, tabs);
    }

    @Override
    public void refresh() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super, so this fragment no longer receives share results once it is
        // destroyed.
        WXEntryActivity.removeEventHandler(this);
    }

    /**
     * Attached only after all tabs exist. On each selection it records the index, shows that
     * fragment, logs the tab and bolds its label. On unselection it restores the normal weight.
     */
    private class TabSelectedListener implements TabLayout.OnTabSelectedListener {

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // The tag is 0 or 1 from TAB_TAGS and is used directly as the fragment index.
            int showIndex = (Integer) tab.getTag();
            // Keeps tabIndex in step with the tab the user chose.
            tabIndex = showIndex;
            showTab(showIndex);

            EventLogger.logClick("收入明细页", showIndex == 0 ? "金币TAB" : "现金TAB");

            updateTabStyle(tab, true);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            updateTabStyle(tab, false);
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }

        private void updateTabStyle(TabLayout.Tab tab, boolean isSelected) {
            TextView tabView = (TextView) tab.getCustomView();
            // Guards tabs without a custom view. initTabs gives every tab here a TextView.
            if (tabView != null) {
                if (isSelected) {
                    tabView.setTypeface(Typeface.DEFAULT_BOLD);
                } else {
                    tabView.setTypeface(Typeface.DEFAULT);
                }
            }
        }
    }

}
