/*
 * Shows a list of mini-program ad items, with today's reward and the user's own and others' gold
 * totals. initView builds the title bar and an adapter backed by miniItems, then sends the index
 * and income requests. The index response is kept in miniIndex, and refreshMiniList copies its
 * list into miniItems. Tapping a row launches the mini program, stores the item id in
 * pendingClickId and reports any task in miniId. When the fragment resumes after a click, onResume
 * claims the award for that id through one of two endpoints, chosen by config, and then clears the
 * id.
 */
package com.meltezo.xinwenzhuan.controller.ad;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.lib_http.ApiError;
import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.meltezo.xinwenzhuan.controller.BrowserTXW;
import com.meltezo.xinwenzhuan.helper.Colors;
import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.ImageLoader;
import com.meltezo.xinwenzhuan.helper.OverlayHelper;
import com.meltezo.xinwenzhuan.helper.RequestSigner;
import com.meltezo.xinwenzhuan.helper.ServerUrls;
import com.meltezo.xinwenzhuan.helper.UrlBuilder;
import com.meltezo.xinwenzhuan.remote.api.AdApi;
import com.meltezo.xinwenzhuan.remote.api.TaskService;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;
import com.meltezo.xinwenzhuan.remote.model.VmMiniIncome;
import com.meltezo.xinwenzhuan.remote.model.ad.VmMiniProAward;
import com.meltezo.xinwenzhuan.remote.model.ad.VmMiniProIndex;
import com.meltezo.xinwenzhuan.wechat.MiniProgramLauncher;
import com.galriria.base.StringUtil;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.helper.ViewUtils;
import com.galriria.base.view.RecyclerView;
import com.galriria.base.ListUtil;
import com.xubai.taojinhao.R;

import java.util.ArrayList;
import java.util.List;

@Instrumented
public class MiniProgramIndex extends BaseFragment implements View.OnClickListener {
    private RecyclerView minisList;
    /**
     * The adapter holds this exact list, and refreshMiniList changes it in place. Reassigning the
     * field after initView would cut the link between this list and the rows on screen.
     */
    private List<VmMiniProIndex.MiniADInfo> miniItems;
    private TextView rewardText;
    /**
     * Set only through newInstanceWithId. A non-empty value means a daily task is still to be
     * reported, and it becomes null once the server confirms it.
     */
    private String miniId;
    /**
     * Id of the last tapped item. onResume reads it and clears it, so each tap leads to at most
     * one award claim.
     */
    private String pendingClickId;
    /**
     * Last successful index response. refreshMiniList reads it, and it stays null until the first
     * success.
     */
    private VmMiniProIndex miniIndex;
    private TextView ownGoldText;
    private TextView othersGoldText;

    public static MiniProgramIndex newInstance() {
        return new MiniProgramIndex();
    }

    /**
     * Use this factory when opening the page should also finish a daily task; the id is reported
     * on the first item tap.
     */
    public static MiniProgramIndex newInstanceWithId(String id) {
        MiniProgramIndex fragment = new MiniProgramIndex();
        fragment.miniId = id;
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.mini_prog_index;
    }

    @Override
    public void initView() {
        // The rules link in the title bar opens the same rule page, with the same common
        // parameters, as a tap on tip_container.
        getTitleBar()
                .setTitle("最近使用的小程序")
                .setMoreText("奖励规则")
                .setMoreClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CrashTrail.getInstance().onClickEventEnter(v, MiniProgramIndex.class);
                        open(BrowserTXW.ofUrl(UrlBuilder.of(ServerUrls.getMiniProgramRuleUrl())
                                .appendCommonParams()
                                .getUrl())
                                .setShowCloseButton(false));
                        EventLogger.logClick("小程序集合页", "奖励规则");
                        CrashTrail.getInstance().onClickEventEnd(v, MiniProgramIndex.class);
                    }
                });

        rewardText = (TextView) findView(R.id.reward);
        ownGoldText = (TextView) findView(R.id.own_gold);
        othersGoldText = (TextView) findView(R.id.others_gold);
        minisList = (RecyclerView) findView(R.id.minis);
        ViewUtils.underline((TextView) findView(R.id.text_help));

        // Both views share the fragment's onClick, which switches on the view id.
        findView(R.id.tip_container).setOnClickListener(this);
        findView(R.id.mini_help).setOnClickListener(this);

        // 小程序列表
        minisList.setup().setAdapter(new RecyclerView.RecyclerAdapter(miniItems = new ArrayList<>(),
                new RecyclerView.ViewHolderFactory() {
                    @Override
                    public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                        return new MiniItemHolder(parent, R.layout.mini_item);
                    }
                }));

        // The two requests run independently. Only the index request shows and hides the loading
        // view.
        loadMiniIndex();
        loadIncome();
        EventLogger.logPageView("小程序集合页");
    }

    private void loadIncome() {
        AdApi.getInstance()
                .getMiniIncome()
                .subscribe(new ResponseSubscriber<VmMiniIncome>(lifecycle) {
                    @Override
                    public void onSuccess(VmMiniIncome data) {
                        // A null body keeps whatever the income texts already show.
                        if (data != null) {
                            ownGoldText.setText(data.ownGold + "金币");
                            othersGoldText.setText(data.otherGold + "金币");
                        }
                    }
                });
    }

    @Override
    public void onLazyLoad() {
    }

    private void loadMiniIndex() {
        AdApi.getInstance()
                .getMiniProIndex()
                .subscribe(new ResponseSubscriber<VmMiniProIndex>(lifecycle) {
                    @Override
                    public void onSuccess(VmMiniProIndex data) {
                        // The loading view shown in onStart is hidden in both the success path and
                        // the API-error path.
                        getLoadingView().hide();
                        miniIndex = data;
                        refreshMiniList();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        getLoadingView().show();
                    }

                    @Override
                    public void onApiError(ApiError apiError) {
                        super.onApiError(apiError);
                        getLoadingView().hide();
                    }
                });
    }

    @Override
    public void refresh() {
    }

    /**
     * Nothing changes before the first successful load. If the list is null or empty, only the
     * reward text is updated and the old rows stay. With 3 old rows, the list is cleared, a change
     * for range 0 to 3 is sent, the new items are added, and a full refresh follows. With no old
     * rows, only the full refresh is sent.
     */
    private void refreshMiniList() {
        if (miniIndex != null) {
            VmMiniProIndex data = miniIndex;
            rewardText.setText(data.gold + "金币");
            if (ListUtil.isNotEmpty(data.list)) {
                int len = miniItems.size();
                miniItems.clear();
                if (len > 0) {
                    minisList.getAdapter().notifyItemRangeChanged(0, len);
                }
                miniItems.addAll(data.list);
                minisList.getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * Each click is wrapped between the CrashTrail enter and end calls, and each handled id also
     * logs a click event.
     */
    public void onClick(View v) {
        CrashTrail.getInstance().onClickEventEnter(v, MiniProgramIndex.class);
        switch (v.getId()) {
            case R.id.tip_container:
                open(BrowserTXW.ofUrl(UrlBuilder.of(ServerUrls.getMiniProgramRuleUrl())
                        .appendCommonParams()
                        .getUrl())
                        .setShowCloseButton(false));
                EventLogger.logClick("小程序集合页", "今日收益");
                break;
            case R.id.mini_help:
                open(BrowserTXW.ofUrl("https://www.newsapp.example/help/mp-tutorial.html")
                        .setShowCloseButton(false));
                EventLogger.logClick("小程序集合页", "更多教程");
                break;
            default:
                break;
        }
        CrashTrail.getInstance().onClickEventEnd(v, MiniProgramIndex.class);
    }

    /**
     * Called on every item tap, and does nothing once miniId is null. A failed request leaves
     * miniId set, so the next tap sends it again.
     */
    private void confirmPendingMini() {
        if (!StringUtil.isEmpty(miniId)) {
            TaskService
                    .getInstance()
                    .finishDailyTask(miniId).subscribe(new ResponseSubscriber<Object>(lifecycle) {
                @Override
                public void onSuccess(Object data) {
                    miniId = null;
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs whenever the page comes back to the front, usually after a launched mini program
        // returns. pendingClickId is cleared right after the request starts, whatever its outcome,
        // so a failed claim is not retried.
        if (StringUtil.isNotEmpty(pendingClickId)) {
            if (ConfigHolder.getConf().useMiniAddGold()) {
                claimAward(pendingClickId);
            } else {
                claimAwardWithFlag(pendingClickId);
            }
            pendingClickId = null;
        }
    }

    /**
     * Awards through the add-gold endpoint. hasUseGold arrives as a string, and the reward overlay
     * appears only when it parses above zero. For example, "30" shows 30 gold, while "0" or an
     * empty value shows nothing.
     */
    private void claimAward(String adId) {
        AdApi.getInstance().useMiniProAddGold(adId).subscribe(new ResponseSubscriber<VmMiniProAward>(lifecycle) {
            @Override
            public void onSuccess(VmMiniProAward data) {
                showAward(data);
            }

            private void showAward(VmMiniProAward award) {
                if (StringUtil.isNotEmpty(award.hasUseGold) && Integer.valueOf(award.hasUseGold) > 0) {
                    OverlayHelper.showRewardWithCallback(MiniProgramIndex.this, Integer.valueOf(award.hasUseGold));
                }
            }
        });
    }

    /**
     * Same flow as claimAward, but it calls the award endpoint with the flag set to false. The
     * same positive hasUseGold check decides whether the overlay appears.
     */
    private void claimAwardWithFlag(String adId) {
        AdApi.getInstance().getMiniProAward(adId, false).subscribe(new ResponseSubscriber<VmMiniProAward>(lifecycle) {
            @Override
            public void onSuccess(VmMiniProAward data) {
                showAward(data);
            }

            private void showAward(VmMiniProAward award) {
                if (StringUtil.isNotEmpty(award.hasUseGold) && Integer.valueOf(award.hasUseGold) > 0) {
                    OverlayHelper.showRewardWithCallback(MiniProgramIndex.this, Integer.valueOf(award.hasUseGold));
                }
            }
        });
    }

    /**
     * Binds one MiniADInfo row. Taps are handled in onItemClick, which starts the launch and claim
     * sequence.
     */
    private class MiniItemHolder extends RecyclerView.RecyclerViewHolder {
        private ImageView imageView;
        private ImageView newBadgeView;
        private TextView nameText;
        private TextView goldText;
        private TextView descText;
        private TextView openButton;

        public MiniItemHolder(ViewGroup parent, int l) {
            super(parent, l);
        }

        @Override
        public void findViews() {
            imageView = (ImageView) findView(com.meltezo.player.R.id.image);
            newBadgeView = (ImageView) findView(R.id.image_new);
            nameText = (TextView) findView(R.id.name);
            goldText = (TextView) findView(R.id.gold);
            descText = (TextView) findView(R.id.desc);
            openButton = (TextView) findView(R.id.open);
        }

        @Override
        public void bind(int position) {
            // Only the first image URL is shown. With no URLs, the view is cleared.
            VmMiniProIndex.MiniADInfo innerItem = (VmMiniProIndex.MiniADInfo) getItem(position);
            // bind reads ext without a null check, so every item in the list needs an ext.
            VmAdInfo.ADExt ext = innerItem.ext;
            if (ListUtil.isNotEmpty(ext.imgUrl)) {
                ImageLoader.loadFragmentImage(MiniProgramIndex.this,
                        ext.imgUrl.get(0),
                        imageView,
                        false);
            } else {
                imageView.setImageDrawable(null);
            }
            nameText.setText(ext.miniName);
            descText.setText(ext.title);
            // The new badge follows the item's bubble flag. It is shown or hidden explicitly
            // because rows are recycled and may still carry a previous item's state.
            if (innerItem.bubble) {
                ViewUtils.show(newBadgeView);
            } else {
                ViewUtils.hide(newBadgeView);
            }
            // leftGold picks between the claimable style, with orange text, and the
            // already-completed style, with gray text and the gray background.
            if (innerItem.leftGold) {
                openButton.setText("去领金币");
                openButton.setBackgroundResource(R.drawable.pressed);

                goldText.setText("试玩领取金币奖励");
                goldText.setTextColor(Colors.COLOR_ORANGE);
            } else {
                openButton.setText("继续试玩");
                openButton.setBackgroundResource(R.drawable.c_body_gray30);
                goldText.setText("今日试玩任务已达成");
                goldText.setTextColor(Colors.COLOR_GRAY);
            }

            // An exposure event is logged on every bind, so a row scrolled back into view is
            // logged again.
            EventLogger.logMiniAppAd("exposure",
                    innerItem.id,
                    position,
                    innerItem.leftGold ? 1 : 0);
        }

        @Override
        public void onItemClick(int position, int viewId) {
            super.onItemClick(position, viewId);
            VmMiniProIndex.MiniADInfo item = (VmMiniProIndex.MiniADInfo) getItem(position);
            // The signed path is written back into the item itself. A second tap on the same row
            // passes the already rewritten path through buildShareUrl again.
            item.ext.miniProgramPathFake = RequestSigner.buildShareUrl(
                    item.ext.miniProgramPathFake,
                    item.id,
                    false,
                    false,
                    false);
            MiniProgramLauncher
                    .getInstance()
                    .launch(item.ext.miniProgramWxIdFake,
                            item.ext.miniProgramIdFake,
                            item.ext.miniProgramPathFake);
            // This is set after the launch call, so when the page resumes from the mini program,
            // onResume finds the id and claims its award.
            pendingClickId = item.id;
            EventLogger.logMiniAppAd("click",
                    item.id,
                    position,
                    item.leftGold ? 1 : 0);
            // Reports the pending daily task, if there is one, on the same tap that launches the
            // mini program.
            confirmPendingMini();
        }
    }
}
