/*
 * Renders the master certification page for the current user from two server calls made in
 * sequence. initView fetches the tier configuration list and stores it, then requests the auth
 * page. That result is stored in authResult, and renderAuthPage inflates the sub page into the
 * scroll view. It then builds either the platinum stats card or the tiered progress card, fills
 * the tier table from the stored configuration and finally asks whether the stock banner should
 * show. One onClick handles the page buttons and the share overlay's channel buttons; customer
 * service overlays open only for the platinum tier.
 */
package com.meltezo.xinwenzhuan.controller;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.lib_http.ApiError;
import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.bumptech.glide.request.RequestOptions;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.helper.AmountFormatter;
import com.meltezo.xinwenzhuan.helper.AppUtils;
import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.GlideLoader;
import com.meltezo.xinwenzhuan.helper.ServerUrls;
import com.meltezo.xinwenzhuan.helper.ShareHelper;
import com.meltezo.xinwenzhuan.helper.SpanBuilder;
import com.meltezo.xinwenzhuan.helper.UrlBuilder;
import com.meltezo.xinwenzhuan.overlay.InviteShareOverlay;
import com.meltezo.xinwenzhuan.remote.api.ShareService;
import com.meltezo.xinwenzhuan.remote.api.TaskService;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmAuthPageResult;
import com.meltezo.xinwenzhuan.remote.model.VmMasterLevelConfigList;
import com.meltezo.xinwenzhuan.remote.model.VmShareList;
import com.meltezo.xinwenzhuan.remote.model.VmShowStockBanner;
import com.meltezo.xinwenzhuan.view.transform.CircleTransform;
import com.galriria.base.StringUtil;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.helper.ViewUtils;
import com.galriria.base.view.Overlay;
import com.xubai.taojinhao.R;

import java.util.List;

/**
 * Serves as its own click listener, so buttons in the inflated sub page, the platinum card and the
 * share overlay all route into the single onClick switch, keyed by view id.
 */
@Instrumented
public class GoldMasterIdentify extends BaseFragment implements View.OnClickListener {


    @Override
    public int getLayoutId() {
        return R.layout.gold_master_identify;
    }

    public static GoldMasterIdentify newInstance(boolean isWithdraw) {
        return new GoldMasterIdentify();
    }

    ScrollView scrollView;

    RelativeLayout rootLayout;
    TextView apprenticeIncomeView;
    TextView yesterdayIncomeView;
    TextView yesterdayStudentsView;
    TextView goldMasterBtn;
    ImageView goldMasterNoEntry;
    /**
     * Null until the auth page request succeeds; showPlatinumView, showNormalView and
     * showCustomerService all read this field, so they must only run after applyAuthResult has
     * stored it.
     */
    VmAuthPageResult authResult;
    /**
     * Filled by the first request in initView before loadAuthPage starts, which guarantees
     * renderAuthPage has a list to iterate when it builds the tier table.
     */
    List<VmMasterLevelConfigList.VmMasterLevelConfig> levelConfigs;
    /**
     * Holds the share overlay opened by showShareOverlay so onClick can dismiss it after any click
     * while it is still added, then drop the reference.
     */
    private Overlay newsShareOverlay;

    @Override
    public void initView() {
        getTitleBar().setTitle("特权师傅认证");
        scrollView = (ScrollView) findView(com.meltezo.player.R.id.content);
        rootLayout = (RelativeLayout) findView(R.id.gold_master);
        EventLogger.logPageView("金牌师傅页");
        // The auth page request is chained inside this success callback because rendering loops
        // over levelConfigs; starting both requests in parallel could render before the list
        // exists.
        TaskService.getInstance().getMasterLevelConfigs()
                .subscribe(new ResponseSubscriber<List<VmMasterLevelConfigList.VmMasterLevelConfig>>(lifecycle) {
                    @Override
                    public void onSuccess(List<VmMasterLevelConfigList.VmMasterLevelConfig> vmMasterLevelConfigs) {
                        setLevelConfigs(vmMasterLevelConfigs);
                    }

                    public void setLevelConfigs(List<VmMasterLevelConfigList.VmMasterLevelConfig> vmMasterLevelConfigs) {
                        levelConfigs = vmMasterLevelConfigs;
                        loadAuthPage();
                    }
                });
    }

    @Override
    public void onHidden() {
        super.onHidden();
        // Hiding the fragment also closes the host activity's soft keyboard.
        ViewUtils.hideKeyboard(getHostActivity());
    }
    private void loadStockBanner(){
        // Called last from renderAuthPage, because stock_tip is looked up inside the scroll view
        // content that rendering inflates; the showStockBanner flag then shows or hides the tip.
        TaskService.getInstance().getShowStockBanner().subscribe(new ResponseSubscriber<VmShowStockBanner>(lifecycle) {
            @Override
            public void onSuccess(VmShowStockBanner vmShowStockBanner) {
               applyStockBanner(vmShowStockBanner);
            }

            public void applyStockBanner(VmShowStockBanner vmShowStockBanner) {
                View stockBannerView=scrollView.findViewById(R.id.stock_tip);
                if(vmShowStockBanner.showStockBanner){
                    ViewUtils.show(stockBannerView);
                }else{
                    ViewUtils.hide(stockBannerView);
                }
            }
        });
    }

    /**
     * Platinum header: adds the customer service icon to the title bar, switches to the platinum
     * background and adds the stats card to the container.
     */
    private void showPlatinumView(LinearLayout containerLayout) {
        getTitleBar().setMoreIcon(R.mipmap.kefu, 0, 0, 0).setMoreClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every click handler in this class is bracketed by CrashTrail enter and end calls
                // with this class.
                CrashTrail.getInstance().onClickEventEnter(v, GoldMasterIdentify.class);
                showCustomerService();
                CrashTrail.getInstance().onClickEventEnd(v, GoldMasterIdentify.class);
            }
        });
        rootLayout.setBackgroundResource(R.drawable.gold_master_bg_bojin);
        RelativeLayout view = (RelativeLayout) LayoutInflater
                .from(getHostActivity()).inflate(R.layout.gold_master_pt, null, false);
        containerLayout.addView(view);

        apprenticeIncomeView =view.findViewById(R.id.tv_apprentice_income);
        yesterdayIncomeView =view.findViewById(R.id.tv_yesterday_income);
        yesterdayStudentsView =view.findViewById(R.id.tv_yesterday_students_count);

        apprenticeIncomeView.setText(AmountFormatter.formatHundredths(authResult.totalDevoteAmount));
        // Yesterday's contribution is multiplied by 20 and cast to int for display, so an amount
        // of 3 shows as 60.
        yesterdayIncomeView.setText(String.valueOf((int) (authResult.yesterdayApprenticeDevoteAmount * 20)));
        yesterdayStudentsView.setText(String.valueOf(authResult.apprenticeTotal));

        goldMasterNoEntry =view.findViewById(R.id.gold_master_no_entry);
        // The withdraw button goes to onClick, where it shares a case with the detail button and
        // opens the same product page.
        view.findViewById(R.id.withdraw).setOnClickListener(this);
        // The no-entry image is visible exactly when yesterday's contribution is zero and removed
        // from layout otherwise.
        if (authResult.yesterdayApprenticeDevoteAmount == 0) {
            goldMasterNoEntry.setVisibility(View.VISIBLE);
        } else {
            goldMasterNoEntry.setVisibility(View.GONE);
        }

        TextView nameTextView = (TextView) findView(R.id.name);
        nameTextView.setText("铂金师傅");
        nameTextView.setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.gold_master_bojin,0);
        TextView descTextView = (TextView) findView(R.id.desc);
        descTextView.setText("当前特权：好友阅读奖励700%提成");
        // In this privilege text the indices 11 to 15 land on the four characters of the
        // percentage figure, 700%, which are painted red.
        descTextView.setText(SpanBuilder.create("当前特权：好友阅读奖励700%提成").setForegroundColor(Color.parseColor("#FF5645"), 11, 15).build());
    }

    /**
     * Non-platinum header: adds the progress card and, per tier, sets background, title, badge
     * icon and the apprentice target used both as the progress bar maximum and as the text in
     * maxCountStr.
     */
    private void showNormalView(LinearLayout containerLayout) {
        RelativeLayout view = (RelativeLayout) LayoutInflater
                .from(getHostActivity()).inflate(R.layout.gold_master_other, null);
        containerLayout.addView(view);
        TextView nameTextView = (TextView) findView(R.id.name);
        String normalTitle = "";
        TextView descTextView = (TextView) findView(R.id.desc);
        TextView countTextView = view.findViewById(R.id.count);
        TextView nextCountTextView = view.findViewById(R.id.next_count);
        String maxCountStr = "";
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // Marks the uncertified case, whose description is set inside its own case with a
        // different highlight range, so the shared description step below skips it.
        boolean notApprentice =false;
        // Each case keeps maxCountStr and the bar maximum equal: uncertified 1, normal 2, copper
        // 5, silver 8, gold 15.
        switch (authResult.getAuthLevel()) {
            case NO_APPRENTICE:
                rootLayout.setBackgroundColor(Color.parseColor("#DFDFDF"));
                nameTextView.setText("暂未认证");
                normalTitle = "邀请享300%好友阅读奖励提成";
                // In this title the percentage sits at indices 3 to 7 rather than 11 to 15, which
                // is why it is highlighted here instead of in the shared step.
                descTextView.setText(SpanBuilder.create(normalTitle).setForegroundColor(Color.parseColor("#FF5645"), 3, 7).build());
                maxCountStr = "1";
                progressBar.setMax(1);
                notApprentice=true;
                break;
            case NORMAL:
                rootLayout.setBackgroundResource(R.drawable.gold_master_bg_normal);
                nameTextView.setText("普通师傅");
                nameTextView.setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.special_master_normal,0);
                normalTitle = "当前特权：好友阅读奖励300%提成";
                progressBar.setMax(2);
                maxCountStr = "2";
                break;
            case GOLD:
                rootLayout.setBackgroundResource(R.drawable.gold_master_bg_jinpai);
                nameTextView.setText("金牌师傅");
                nameTextView.setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.special_master_gold,0);
                normalTitle = "当前特权：好友阅读奖励700%提成";
                progressBar.setMax(15);
                maxCountStr = "15";
                break;
            case SILVER:
                rootLayout.setBackgroundResource(R.drawable.gold_master_bg_yinpai);
                nameTextView.setText("银牌师傅");
                nameTextView.setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.special_master_sliver,0);
                normalTitle = "当前特权：好友阅读奖励500%提成";
                progressBar.setMax(8);
                maxCountStr = "8";
                break;
            case COPPER:
                rootLayout.setBackgroundResource(R.drawable.gold_master_bg_tongpai);
                nameTextView.setText("铜牌师傅");
                nameTextView.setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.special_master_cu,0);
                normalTitle = "当前特权：好友阅读奖励400%提成";
                progressBar.setMax(5);
                maxCountStr = "5";
                break;
        }
        // Shows count over target, highlighting only the digits of the apprentice count; with 3
        // apprentices on the copper tier the text is 3/5 and indices 0 to 1 are red.
        countTextView.setText(SpanBuilder.create(authResult.apprenticeTotal + "/" + maxCountStr).setForegroundColor(Color.parseColor("#FF5645"), 0, String.valueOf(authResult.apprenticeTotal).length()).build());
        if(!notApprentice) {
            // All titles that reach this step share one prefix, so the percentage always falls at
            // indices 11 to 15.
            descTextView.setText(SpanBuilder.create(normalTitle).setForegroundColor(Color.parseColor("#FF5645"), 11, 15).build());
        }
        // ProgressBar clamps progress to its maximum, so a count above the target shows a full
        // bar.
        progressBar.setProgress(authResult.apprenticeTotal);
        // The text before the count is eight characters long, so the three spans cover 0 to 8,
        // then the count from 8 to 8 plus its length, then the rest; for target 15 that is 8 to 10
        // and 10 to the end.
        String nextTitle="下阶段认证条件："+maxCountStr+"个好友";
        nextCountTextView.setText(SpanBuilder.create(nextTitle)
                .setForegroundColor(Color.parseColor("#333333"),0,8)
                .setForegroundColor(Color.parseColor("#F83800"),8,8+maxCountStr.length())
                .setForegroundColor(Color.parseColor("#151515"),8+maxCountStr.length(),nextTitle.length())
                .build());
        goldMasterBtn = (TextView) findView(R.id.tv_gold_master_btn);
        goldMasterBtn.setOnClickListener(this);

    }

    /**
     * Builds the whole page once authResult and levelConfigs are both set; the sub page is
     * inflated straight into the scroll view before any of its views are looked up.
     */
    private void renderAuthPage(VmAuthPageResult vmAuthPageResult) {
        LayoutInflater.from(getHostActivity()).inflate(R.layout.gold_master_sub_page, scrollView);
        LinearLayout containerLayout = (LinearLayout) findView(com.fifthera.ecmall.R.id.container);
        // Only the platinum tier gets the stats card; every other level goes through the switch in
        // showNormalView.
        if (vmAuthPageResult.getAuthLevel() ==VmAuthPageResult.AuthLevel.PLATINUM) {
            showPlatinumView(containerLayout);
        } else {
            showNormalView(containerLayout);
        }
        TextView masterShow = (TextView) findView(R.id.special_master_show);

        TextView authMultipleView = (TextView) findView(R.id.tip);
        int rateMultiple = ConfigHolder.getConf().goldRateMultiple;
        // Both figures come from the configured multiple: the per-read reward is the multiple
        // times 10 and the 700 percent share is the multiple times 70, so a multiple of 2 reads 20
        // and 140.
        authMultipleView.setText("好友每次阅读" + rateMultiple * 10 + "金币，您得最高700%提成=" + rateMultiple * 70 + "金币");
        masterShow.setOnClickListener(this);

        ImageView iv1 = (ImageView) findView(R.id.iv1);
        ImageView iv2 = (ImageView) findView(R.id.iv2);
        // Only a multiple of exactly 1 selects the first pair of images; any other value selects
        // the alternate pair.
        iv1.setBackgroundResource(ConfigHolder.getConf().goldRateMultiple == 1 ? R.mipmap.gold_master1 : R.mipmap.gold_master15);
        iv2.setBackgroundResource(ConfigHolder.getConf().goldRateMultiple == 1 ? R.mipmap.gold_master2 : R.mipmap.gold_master25);

        TextView detail = (TextView) findView(R.id.detail);
        detail.setOnClickListener(this);

        TextView kefu = (TextView) findView(R.id.kefu);
        // The last seven characters, the contact link, are painted blue; the literal is repeated
        // for both length calculations, so all three copies must change together.
        kefu.setText(SpanBuilder.create("铂金师傅专属客服，提现到账、阅读金币等问题极速解决 联系专属客服>")
                .setForegroundColor(Color.parseColor("#3494F9"), "铂金师傅专属客服，提现到账、阅读金币等问题极速解决 联系专属客服>".length()-7, "铂金师傅专属客服，提现到账、阅读金币等问题极速解决 联系专属客服>".length())
                .build());
        kefu.setOnClickListener(this);

        ImageView avatarView=(ImageView)findView(R.id.avatar);
        // The avatar is loaded circle-cropped only when the owner has a non-empty URL; otherwise
        // the layout's default image stays.
        if(StringUtil.isNotEmpty(App.ownerInfo().getAvatarUrl())){
            GlideLoader.with(this).load(App.ownerInfo().getAvatarUrl()).apply(new RequestOptions()
                    .transform(new CircleTransform(360))).into(avatarView);
        }

        LinearLayout container = (LinearLayout) findView(R.id.explain);
        // Row counter starting at 1, so the first, third and other odd rows are white and even
        // rows are light gray.
        int index=1;
        for (VmMasterLevelConfigList.VmMasterLevelConfig item : levelConfigs) {
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(getHostActivity())
                    .inflate(R.layout.gold_master_explain_item, null, false);
            ((TextView) linearLayout.findViewById(R.id.name)).setText(item.name);
            ((TextView) linearLayout.findViewById(R.id.num)).setText(item.requireApprenticeCount + "个好友");
            ((TextView) linearLayout.findViewById(R.id.percent)).setText(item.awardCoefficient + "00%");
            container.addView(linearLayout);
            TextView desView=((TextView) linearLayout.findViewById(R.id.desc));
            // Alternate row backgrounds
            if(index%2==0){
                linearLayout.setBackgroundColor(Color.parseColor("#F8F8F8"));
            }else{
                linearLayout.setBackgroundColor(Color.WHITE);
            }
            // Rows are matched by exact tier name from the server config; only the gold and
            // platinum names get extra links, and other rows keep the layout's description.
            if(item.name.equals("金牌师傅")){
                desView.setText("专属30元提现");
                desView.setTextColor(Color.parseColor("#F5A623"));
                desView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CrashTrail.getInstance().onClickEventEnter(v, GoldMasterIdentify.class);
                        // The gold row opens a product detail page on the mall server, picking id
                        // 2 in production and 920 elsewhere, with common parameters appended by
                        // UrlBuilder.
                        open(BrowserTXW.ofUrl(UrlBuilder.of( ServerUrls.getMallApiUrl() + "static/productDetail.html?id=" +
                                (ServerUrls.isProduction() ? "2" : "920")).appendCommonParams().getUrl()));
                        EventLogger.logClick("金牌师傅页","查看详情");
                        CrashTrail.getInstance().onClickEventEnd(v, GoldMasterIdentify.class);
                    }
                });

            }else if(item.name.equals("铂金师傅")){
                // The platinum row reveals a second label that opens the customer service overlay,
                // and its description opens the same product ids as the detail and withdraw
                // buttons.
                TextView des2View=((TextView) linearLayout.findViewById(R.id.desc2));
                des2View.setText("专属客服");
                des2View.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CrashTrail.getInstance().onClickEventEnter(v, GoldMasterIdentify.class);
                        showCustomerService();
                        CrashTrail.getInstance().onClickEventEnd(v, GoldMasterIdentify.class);
                    }
                });
                des2View.setVisibility(View.VISIBLE);
                desView.setText("专属10元提现");

                desView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CrashTrail.getInstance().onClickEventEnter(v, GoldMasterIdentify.class);
                        open(BrowserTXW.ofUrl(UrlBuilder.of( ServerUrls.getMallApiUrl() + "static/productDetail.html?id=" +
                                (ServerUrls.isProduction() ? "1249" : "927")).appendCommonParams().getUrl()));
                        CrashTrail.getInstance().onClickEventEnd(v, GoldMasterIdentify.class);
                    }
                });
                desView.setTextColor(Color.parseColor("#F5A623"));
                des2View.setTextColor(Color.parseColor("#F5A623"));
            }
            index++;
        }
        loadStockBanner();
    }

    private void loadAuthPage() {
        TaskService.getInstance().getAuthPage()
                .subscribe(new ResponseSubscriber<VmAuthPageResult>(lifecycle) {
                    @Override
                    public void onSuccess(VmAuthPageResult vmAuthPageResult) {
                        applyAuthResult(vmAuthPageResult);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // The loading indicator is dismissed when the page arrives or on API error.
                        getLoadingView().show();
                    }

                    public void applyAuthResult(VmAuthPageResult vmAuthPageResult) {
                        getLoadingView().hide();
                        // authResult is stored before rendering because the header builders and
                        // showCustomerService read the field, not the argument passed here.
                        authResult = vmAuthPageResult;
                        renderAuthPage(vmAuthPageResult);

                    }

                    @Override
                    public void onApiError(ApiError apiError) {
                        super.onApiError(apiError);
                        getLoadingView().hide();
                    }
                });
    }

    @Override
    public void onLazyLoad() {

    }

    @Override
    public void refresh() {

    }

    /**
     * Builds the share overlay, wiring its channel buttons to this fragment's onClick with the
     * zone button hidden; its close button dismisses only the overlay.
     */
    private void showShareOverlay() {

        // The field stays assigned after the close button dismisses the overlay; onClick checks
        // isAdded before acting on it.
        newsShareOverlay = Overlay.create(R.layout.overlay__news_share).setOnCreated(new Overlay.OnOverlayCreated() {
            @Override
            public void onCreated(final Overlay overlay, View view) {

                TextView closeTextView = (TextView) view.findViewById(R.id.overlay_news_share_close);
                TextView wchatTextView = (TextView) view.findViewById(R.id.overlay_news_share_wx);
                TextView wchatCircleTextView = (TextView) view.findViewById(R.id.overlay_news_share_wx_circle);
                TextView qqTextView = (TextView) view.findViewById(R.id.overlay_news_share_qq);
                TextView qzoneTextView = (TextView) view.findViewById(R.id.overlay_news_share_qzone);
                qzoneTextView.setVisibility(View.GONE);

                wchatTextView.setOnClickListener(GoldMasterIdentify.this);
                wchatCircleTextView.setOnClickListener(GoldMasterIdentify.this);
                qqTextView.setOnClickListener(GoldMasterIdentify.this);
                qzoneTextView.setOnClickListener(GoldMasterIdentify.this);

                closeTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CrashTrail.getInstance().onClickEventEnter(v, GoldMasterIdentify.class);
                        overlay.dismiss();
                        CrashTrail.getInstance().onClickEventEnd(v, GoldMasterIdentify.class);
                    }
                });
            }
        }).show(getHostActivity());
    }


    @Override
    public void onClick(View v) {
        CrashTrail.getInstance().onClickEventEnter(v, GoldMasterIdentify.class);
        // Ids from the sub page, the platinum card and the share overlay are all handled here, so
        // one id must not be reused across them.
        switch (v.getId()) {
            case R.id.kefu:
                showCustomerService();
                break;
            case R.id.special_master_show:
                showShareOverlay();
                EventLogger.logClick("金牌师傅页","晒一晒");
                break;

            case R.id.tv_gold_master_btn:
                new InviteShareOverlay(GoldMasterIdentify.this);
                EventLogger.logClick("金牌师傅页","立即收徒");
                break;

            case R.id.overlay_news_share_wx: {
                // Each channel checks that the client app is installed before requesting share
                // content; otherwise it only shows a toast and sends no request.
                if (AppUtils.isWeChatInstalled()) {
                    shareToChannel("mastershow_wechat", "ne_masterwechat");
                    EventLogger.logShareWeChat("发红包页","分享");
                } else {
                    ToastUtils.showShort("未安装微信");
                }
            }
            break;
            case R.id.overlay_news_share_wx_circle: {
                if (AppUtils.isWeChatInstalled()) {
                    shareToChannel("mastershow_wechatmoment", "ne_masterwechat");
                    EventLogger.logShareMoments("发红包页","分享");
                } else {
                    ToastUtils.showShort("未安装微信");
                }
            }
            break;
            case R.id.overlay_news_share_qq: {

                if (AppUtils.isQqInstalled()) {

                    shareToChannel("mastershow_qq", "ne_masterqq");

                    EventLogger.logShareQQ("发红包页","分享");

                } else {
                    ToastUtils.showShort("未安装QQ");
                }
            }
            break;
            // Detail falls through to withdraw, and both open the product page with id 1249 in
            // production or 927 elsewhere.
            case R.id.detail:
            case R.id.withdraw: {
                open(BrowserTXW.ofUrl(UrlBuilder.of(ServerUrls.getMallApiUrl() + "static/productDetail.html?id=" +
                        (ServerUrls.isProduction() ? "1249" : "927")).appendCommonParams().getUrl()));
            }
            break;
        }
        // Runs after every click, so choosing a share channel closes the overlay right after its
        // share request starts; once the reference is null or the overlay is gone this does
        // nothing.
        if (newsShareOverlay != null && newsShareOverlay.isAdded()) {
            newsShareOverlay.dismiss();
            newsShareOverlay = null;
        }
        CrashTrail.getInstance().onClickEventEnd(v, GoldMasterIdentify.class);
    }

    /**
     * Requests share content for the given channel and position, showing the loader until success
     * or an API error.
     */
    private void shareToChannel(String channel, String position) {

        ShareService.getInstance().getShareConfig(channel, position,
                VmShareList.Share.buildCommonParams())
                .subscribe(new ResponseSubscriber<VmShareList.Share>(lifecycle) {
                    @Override
                    public void onSuccess(VmShareList.Share share) {
                        handleShare(share);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        getLoadingView().show();
                    }

                    public void handleShare(VmShareList.Share share) {
                        getLoadingView().hide();

                        // Dispatch uses the channel string the server returns, not the argument:
                        // WeChat friends get the poster share, moments the extended share and QQ
                        // the plain share, and any other value does nothing after the loader
                        // hides.
                        switch (share.ch) {
                            case "mastershow_wechat":
                                ShareHelper.dispatchSharePoster(GoldMasterIdentify.this, share);
                                break;
                            case "mastershow_wechatmoment":
                                ShareHelper.dispatchShareExtended(GoldMasterIdentify.this, share);
                                break;
                            case "mastershow_qq":
                                ShareHelper.dispatchShare(GoldMasterIdentify.this, share);
                                break;
                        }

                    }

                    @Override
                    public void onApiError(ApiError apiError) {
                        super.onApiError(apiError);
                        getLoadingView().hide();
                    }
                });


    }

    // Dedicated customer service is only available to platinum masters
    private void showCustomerService() {
        // Non-platinum users only get a toast; platinum users get an overlay with the phone and QQ
        // group entries.
        if (authResult.getAuthLevel() == VmAuthPageResult.AuthLevel.PLATINUM) {
            Overlay.create(R.layout.overlay_gold_master_kefu).setOnCreated(new Overlay.OnOverlayCreated() {
                @Override
                public void onCreated(final Overlay overlay, View view) {
                    view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CrashTrail.getInstance().onClickEventEnter(v, GoldMasterIdentify.class);
                            overlay.dismiss();
                            CrashTrail.getInstance().onClickEventEnd(v, GoldMasterIdentify.class);
                        }
                    });

                    TextView qqView = (TextView) view.findViewById(R.id.qq);
                    TextView phoneView = (TextView) view.findViewById(R.id.phone);
                    // The phone number comes from the remote config and is shown underlined
                    // through Html.fromHtml; the same config value builds the dial URI below.
                    phoneView.setText(Html.fromHtml("VIP客服电话：" + "<font color='#6668178'><u>" + ConfigHolder.getConf().customerPhoneNumber + "</u></font>"));
                    qqView.setText(Html.fromHtml("VIP专属QQ群：" + "<font color='#6668178'><u>" + "100000000" + "</u></font>"));

                    phoneView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CrashTrail.getInstance().onClickEventEnter(v, GoldMasterIdentify.class);
                            // ACTION_DIAL opens the dialer with the number filled in but places no
                            // call, so no call permission is needed.
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            Uri data = Uri.parse("tel:" + ConfigHolder.getConf().customerPhoneNumber);
                            intent.setData(data);
                            startActivity(intent);
                            CrashTrail.getInstance().onClickEventEnd(v, GoldMasterIdentify.class);
                        }
                    });

                    qqView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CrashTrail.getInstance().onClickEventEnter(v, GoldMasterIdentify.class);
                            Intent intent = new Intent();
                            intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3DYOUR_QQ_GROUP_KEY"));
                            // startActivity throws when no installed app handles the QQ link; the
                            // catch turns that into a toast instead of a crash.
                            try {
                                startActivity(intent);
                            } catch (Exception e1) {
                                ToastUtils.showShort("没有安装QQ");
                            }
                            CrashTrail.getInstance().onClickEventEnd(v, GoldMasterIdentify.class);
                        }
                    });

                }
            }).show(getHostActivity());

        } else {
            ToastUtils.showShort("专属客服是铂金师傅特权哦，快去邀请认证铂金师傅吧～");
        }
    }
}
