/*
 * Shows the signed-in user's list of invited friends ("apprentices") who can be woken up, and lets
 * the user send each one a wake-up message through WeChat or QQ. The fragment loads pages of
 * friends from TaskService into a list it shares with the RecyclerView adapter, and can match them
 * against device contacts to show contact names. Each row opens a dialog where the share text is
 * edited; sending it fetches a share config from ShareService, hands it to ShareHelper, and
 * reports the wake through TaskService. The fields shareText, selectedApprenticeId and the two
 * overlay references are shared between the fragment and its row holders.
 */
package com.meltezo.xinwenzhuan.controller;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.lib_http.BaseResponse;
import com.android.lib_http.ApiError;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.meltezo.xinwenzhuan.helper.ClipboardHelper;
import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.helper.ContactLoadTask;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.HContact;
import com.meltezo.xinwenzhuan.helper.ShareHelper;
import com.meltezo.xinwenzhuan.helper.SpanBuilder;
import com.meltezo.xinwenzhuan.helper.AppUtils;
import com.meltezo.xinwenzhuan.helper.UrlBuilder;
import com.meltezo.xinwenzhuan.overlay.InviteShareOverlay;
import com.meltezo.xinwenzhuan.remote.api.ShareService;
import com.meltezo.xinwenzhuan.remote.api.TaskService;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmAwakenList;
import com.meltezo.xinwenzhuan.remote.model.VmConf;
import com.meltezo.xinwenzhuan.remote.model.VmShareList;
import com.galriria.base.ActionCallback;
import com.galriria.base.ListUtil;
import com.galriria.base.StringUtil;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.helper.DateTimeUtils;
import com.galriria.base.helper.Pref;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.helper.ViewUtils;
import com.galriria.base.permission.PermissionCallback;
import com.meltezo.xinwenzhuan.helper.PermissionHelper;
import com.galriria.base.view.Overlay;
import com.galriria.base.view.RecyclerView;
import com.xubai.taojinhao.R;

import java.util.ArrayList;
import java.util.List;

@Instrumented
public class WakeupApprentice extends BaseFragment implements View.OnClickListener {

    /**
     * Paged list of wakeable friends; its adapter is backed directly by the apprentices field, so
     * changes to that list only show after notifyDataSetChanged.
     */
    RecyclerView recyclerView;
    TextView tipsText;
    TextView inviteText;
    ViewStub emptyStub;
    View emptyView, ruleView;
    /**
     * Index of the next page to request; 0 restarts from the first page, and -1 means the last
     * response was empty so load-more just stops its spinner.
     */
    int page;
    /**
     * The same list instance the adapter renders; it is created inline in initView, and later
     * loads clear it or append to it.
     */
    List<VmAwakenList.AwakenApprentice> apprentices;
    /**
     * wakeOverlay and statusOverlay are kept so onBackPressed can close the open wake dialog
     * instead of leaving the page.
     */
    Overlay shareOverlay, wakeOverlay, statusOverlay;
    /**
     * Device contacts cached after the first successful load; while null or empty,
     * identifyContacts asks for permission and loads them again.
     */
    List<HContact.Contact> contacts;
    ContactLoadTask contactLoader;
    /**
     * True until the first list response is handled, so the initial load does not start contact
     * matching on its own.
     */
    boolean firstLoad = true;
    /**
     * Set once the empty-state view is shown; it switches the invite button from reloading the
     * list to opening the invite share overlay.
     */
    boolean hasInvited;
    /**
     * Share message text, first taken from the list response and then replaced by whatever the
     * user typed in a wake dialog; it becomes the title of the next share.
     */
    String shareText;
    /**
     * Id of the friend whose row button was tapped last, sent as the pId parameter when a share
     * config is requested.
     */
    private String selectedApprenticeId;

    public static WakeupApprentice newInstance() {
        WakeupApprentice args = new WakeupApprentice();
        args.initArguments();
        return args;
    }

    @Override
    public int getLayoutId() {
        return R.layout.wake_up_apprentice;
    }

    /**
     * Builds the title, rule and invite click targets, wires pull-to-refresh and load-more on the
     * list, adds the divider, and then starts the first load through refresh().
     */
    @Override
    public void initView() {
        getTitleBar().setTitle("唤醒好友");

        recyclerView = (RecyclerView) findView(R.id.rv_wakeup_students);
        emptyStub = (ViewStub) findView(R.id.wakeup_apprentice_item_none);
        ruleView = findView(R.id.wake_rule);
        ruleView.setOnClickListener(this);
        tipsText = (TextView) findView(R.id.tv_wakeup_tips2);
        inviteText = (TextView) findView(R.id.tv_invite_apprentice);
        inviteText.setOnClickListener(this);
        recyclerView.setup().setOnRefresh(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        }).setOnLoadMore(new ActionCallback() {
            @Override
            public void call() {
                // page is -1 only after an empty page, so there is nothing more to fetch; clearing
                // the load-more state keeps the footer from spinning forever.
                if (page == -1) {
                    recyclerView.setLoadingMore(false);
                } else {
                    loadApprentices(false);
                }
            }
        }).setAdapter(new RecyclerView.RecyclerAdapter(
                apprentices = new ArrayList<>(),
                new RecyclerView.ViewHolderFactory() {
                    @Override
                    public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                        return new ApprenticeHolder(parent, R.layout.wakeup__item_apprentice);
                    }
                }));
        recyclerView.addItemDecoration(new DividerDecoration());

        refresh();

        EventLogger.logPageView("唤醒徒弟页");
    }

    @Override
    public void onLazyLoad() {

    }

    @Override
    public void refresh() {
        page = 0;
        loadApprentices(true);
    }

    /**
     * Requests the current page; refreshing selects whether the list is replaced or appended to
     * and which list indicator (refresh or load-more) is stopped when the response or an error
     * arrives.
     */
    private void loadApprentices(final boolean refreshing) {
        // The invite button calls this with true directly, without going through refresh(), so the
        // page index is reset here as well.
        if (refreshing) {
            page = 0;
        }
        TaskService.getInstance().getAwakenList(page)
                .subscribe(new ResponseSubscriber<VmAwakenList>(lifecycle) {
                    @Override
                    public void onSuccess(VmAwakenList res) {
                        handleList(res);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        getLoadingView().show();
                    }

                    // Runs on every successful response: stops indicators, rebuilds the reward
                    // tip, stores the share text, merges the page, then either shows the empty
                    // state or the once-per-day contact-matching prompt.
                    public void handleList(VmAwakenList res) {
                        getLoadingView().hide();
                        if (refreshing) {
                            recyclerView.setRefreshing(false);
                        } else {
                            recyclerView.setLoadingMore(false);
                        }

                        VmConf conf = ConfigHolder.getConf();
                        // The reward tip is built in steps so span bounds can come from string
                        // lengths; with master 100 and friend 50, desc1 is "您得100" and the first
                        // color span covers offsets 2 to 5, the "100".
                        String desc1 = "您得" + conf.wakeAmountMaster;
                        String desc2 = desc1 + "金币  好友得";
                        String desc3 = desc2 + conf.wakeAmountPrentice;
                        String desc4 = desc3 + "金币";
                        int color = Color.parseColor("#FFF12F");
                        tipsText.setText(SpanBuilder
                                .create(desc4)
                                .setForegroundColor(color, "您得".length(), desc1.length())
                                .setForegroundColor(color, desc2.length(), desc3.length())
                                .build());

                        shareText = res.shareRandomText;

                        if (refreshing) {
                            apprentices.clear();
                        }
                        // An empty or null page marks the end of paging with -1; any non-empty
                        // page advances the index, e.g. a refresh gets page 0 and the next
                        // load-more asks for page 1.
                        if (ListUtil.isEmpty(res.apprenticeList)) {
                            page = -1;
                        } else {
                            page++;
                        }
                        if (res.apprenticeList != null) {
                            apprentices.addAll(res.apprenticeList);
                        }
                        recyclerView.getAdapter().notifyDataSetChanged();

                        // The emptyView null check makes the stub inflate at most once; a ViewStub
                        // cannot be inflated a second time, so a later empty response leaves the
                        // existing empty view in place.
                        if (ListUtil.isEmpty(apprentices) && emptyView == null) {
                            emptyView = emptyStub.inflate();
                            inviteText.setText(getString(R.string.wakeup_to_invite));
                            hasInvited = true;
                        } else {
                            // The stored day-of-year is compared with today's, so the explanation
                            // dialog appears on the first non-empty load of a new day; the value
                            // is saved right after, whether or not the dialog was shown.
                            int dayOfYear = Pref.getInt("dayOfYearWakeup");
                            int day = new DateTimeUtils().getDayOfYear();
                            if (dayOfYear != day) {
                                Overlay.withMessage(getString(R.string.wakeup_first_explain))
                                        .setTitle(getString(R.string.wakeup_first_title))
                                        .singleButton().centerContent().onPositive(new ActionCallback() {
                                    @Override
                                    public void call() {
                                        identifyContacts();
                                    }
                                }).show(getHostActivity());
                            }
                            Pref.edit().putInt("dayOfYearWakeup", day).apply();

                            // On the first load, contact matching only starts from the dialog's
                            // button; later refreshes (pull-to-refresh or the invite button) match
                            // contacts straight away.
                            if (refreshing && !firstLoad) {
                                identifyContacts();
                            }
                        }

                        firstLoad = false;
                    }

                    @Override
                    public void onApiError(ApiError error) {
                        super.onApiError(error);
                        getLoadingView().hide();
                        if (refreshing) {
                            recyclerView.setRefreshing(false);
                        } else {
                            recyclerView.setLoadingMore(false);
                        }
                    }
                });
    }

    /**
     * Fills in contact names for listed friends. Cached contacts are matched at once; otherwise
     * contacts permission is requested, and on grant they are loaded, cached and matched when the
     * loader returns.
     */
    private void identifyContacts() {
        if (ListUtil.isNotEmpty(contacts)) {
            ToastUtils.showShort(getString(R.string.wakeup_identify));
            matchContactNames(apprentices);
            recyclerView.getAdapter().notifyDataSetChanged();
            ToastUtils.showShort(getString(R.string.wakeup_identified));
        } else {
            PermissionHelper.request(getHostActivity(), new PermissionCallback() {
                @Override
                public void onGranted() {
                    contactLoader = new ContactLoadTask(500);
                    contactLoader.setListener(new ContactLoadTask.ContactLoadListener() {
                        @Override
                        public void onLoadStart() {
                            ToastUtils.showShort(getString(R.string.wakeup_identify));
                        }

                        @Override
                        public void onLoadResult(List<HContact.Contact> res) {
                            ToastUtils.showShort(getString(R.string.wakeup_identified));
                            // A null result leaves contacts unset, so the next call goes through
                            // the permission and load path again.
                            if (res != null) {
                                contacts = res;
                                matchContactNames(apprentices);
                                recyclerView.getAdapter().notifyDataSetChanged();
                            }
                        }
                    });
                    contactLoader.execute();
                }

                @Override
                public void onDenied(boolean granted, boolean hasShouldTips) {
                    if (!granted) {
                        ToastUtils.showShort("请在设置中打开淘金号通讯录权限");
                        PermissionHelper.openSettings(getHostActivity(), 3001);
                    } else {
                        PermissionHelper.request(getHostActivity(), this);
                    }
                }
            });
        }
    }

    /**
     * Copies the name of every contact whose phone number contains a friend's mobile into that
     * friend's contactName; if several contacts match, the last one in the contacts list wins.
     */
    private void matchContactNames(List<VmAwakenList.AwakenApprentice> list) {
        for (VmAwakenList.AwakenApprentice awakenApprentice : list) {
            for (HContact.Contact contact : contacts) {
                // Dashes and spaces are removed before the substring test, so a stored "+86
                // 123-4567-8901" becomes "+8612345678901" and still matches the mobile
                // "12345678901".
                String phoneNum = contact.phoneNum.replace("-", "")
                        .replace(" ", "").trim();
                if (phoneNum.contains(awakenApprentice.mobile)) {
                    awakenApprentice.contactName = contact.name;
                }
            }
        }
    }

    /**
     * Asks the server for a share config on channel ch, sending the selected friend's id and the
     * common share parameters; on success the share is passed to the ShareHelper method chosen by
     * the channel.
     */
    private void shareWithChannel(final String ch, final String shareType) {
        ShareService.getInstance().getShareConfig(ch, shareType,
                UrlBuilder.ParamBuilder.create()
                        .addParam("pId", selectedApprenticeId)
                        .addRawParam(VmShareList.Share.buildCommonParams())
                        .build())
                .subscribe(new ResponseSubscriber<VmShareList.Share>(lifecycle) {
                    @Override
                    public void onSuccess(VmShareList.Share res) {
                        handleShare(res);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        getLoadingView().show();
                    }

                    public void handleShare(VmShareList.Share res) {
                        getLoadingView().hide();

                        // The server title is replaced with shareText, which by this point holds
                        // the text the user typed in the wake dialog.
                        res.title = shareText;
                        // The switch keys on the channel echoed back in the response; a value
                        // outside the four cases only hides the loading view and shares nothing.
                        switch (res.ch) {
                            case "callback_wechat":
                                ShareHelper.dispatchSharePoster(WakeupApprentice.this, res);
                                break;
                            case "callback_wechatmoment":
                                ShareHelper.dispatchShareExtended(WakeupApprentice.this, res);
                                break;
                            case "callback_qq":
                                ShareHelper.dispatchShare(WakeupApprentice.this, res);
                                break;
                            case "callback_qzone":
                                ShareHelper.dispatchShareAlt(WakeupApprentice.this, res);
                                break;
                        }
                    }

                    @Override
                    public void onApiError(ApiError error) {
                        super.onApiError(error);
                        getLoadingView().hide();
                    }
                });
    }

    /**
     * Handles the page's invite and rule buttons and four share buttons, checking that WeChat or
     * QQ is installed before any share request.
     */
    @Override
    public void onClick(View view) {
        if (shareOverlay != null) {
            shareOverlay.dismiss();
            shareOverlay = null;
        }
        switch (view.getId()) {
            case R.id.tv_invite_apprentice:
                // hasInvited is true only after the empty state appeared, so with no friends
                // listed this opens the invite overlay; otherwise it reloads and re-identifies the
                // list.
                if (hasInvited) {
                    new InviteShareOverlay(this);
                    EventLogger.logClick("唤醒徒弟页", "去收徒");
                } else {
                    loadApprentices(true);
                    EventLogger.logClick("唤醒徒弟页", "识别徒弟");
                }
                break;
            case R.id.wake_rule:
                showRuleOverlay();
                break;
            case R.id.home_news_share_wx:
                if (AppUtils.isWeChatInstalled()) {
                    shareWithChannel("callback_wechat", "ne_callbackwechat");
                } else {
                    ToastUtils.showShort("未安装微信");
                }
                break;
            case R.id.home_news_share_wx_circle:
                if (AppUtils.isWeChatInstalled()) {
                    shareWithChannel("callback_wechatmoment", "ne_callbackmoment");
                } else {
                    ToastUtils.showShort("未安装微信");
                }
                break;
            case R.id.home_news_share_qq:
                if (AppUtils.isQqInstalled()) {
                    shareWithChannel("callback_qq", "ne_callbackqq");
                } else {
                    ToastUtils.showShort("未安装QQ");
                }
                break;
            case R.id.home_news_share_qzone:
                if (AppUtils.isQqInstalled()) {
                    shareWithChannel("callback_qzone", "ne_callbackqzone");
                } else {
                    ToastUtils.showShort("未安装QQ");
                }
                break;
        }
        if (shareOverlay != null) {
            shareOverlay.dismiss();
            shareOverlay = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Cancels the contact loader if one was started; it is only created after permission is
     * granted in identifyContacts.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (contactLoader != null) {
            contactLoader.cancel(true);
        }
    }

    /**
     * Returns true when a back press was used to close the wake dialog or the first-wake dialog;
     * only when neither is showing does the base class decide.
     */
    @Override
    public boolean onBackPressed() {
        boolean shouldStopGoBack = true;
        if (wakeOverlay != null && wakeOverlay.isAdded()) {
            wakeOverlay.dismiss();
            wakeOverlay = null;
        } else if (statusOverlay != null && statusOverlay.isAdded()) {
            statusOverlay.dismiss();
            statusOverlay = null;
        } else {
            shouldStopGoBack = super.onBackPressed();
        }

        return shouldStopGoBack;
    }

    /**
     * Shows the rules dialog with the two reward amounts colored and the reading requirement, plus
     * a button that only closes it.
     */
    private void showRuleOverlay() {
        Overlay.create(R.layout.overlay_wakeup_rule).
                setOnCreated(new Overlay.OnOverlayCreated() {
                    @Override
                    public void onCreated(final Overlay overlay, View view) {
                        int color = Color.parseColor("#FF9D08");
                        String desc1 = "每成功唤醒一个好友，您得" + ConfigHolder.getConf().wakeAmountMaster;
                        String desc2 = desc1 + "金币，好友得";
                        String desc3 = desc2 + ConfigHolder.getConf().wakeAmountPrentice;
                        String desc4 = desc3 + "金币，唤醒好友越多，奖励越多";
                        ((TextView) view.findViewById(com.meltezo.player.R.id.content))
                                .setText(SpanBuilder
                                        .create(desc4)
                                        .setForegroundColor(color, "每成功唤醒一个好友，您得".length(), desc1.length())
                                        .setForegroundColor(color, desc2.length(), desc3.length())
                                        .build());
                        ((TextView) view.findViewById(R.id.gold))
                                .setText("好友需要通过阅读得到" + ConfigHolder.getConf().goldRateMultiple * 10 + "金币");
                        view.findViewById(R.id.tv_to_wakeup).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EventLogger.logClick("唤醒徒弟页", "马上去唤醒");
                                if (overlay.isAdded()) {
                                    overlay.dismiss();
                                }
                            }
                        });
                    }
                }).show(getHostActivity());
    }

    /**
     * Row view for one friend; as an inner class it reads and writes the fragment's fields, so the
     * dialogs it opens and the shares it triggers all go through the fragment's shared state.
     */
    @Instrumented
    private class ApprenticeHolder extends RecyclerView.RecyclerViewHolder implements View.OnClickListener {
        private TextView nicknameText, phoneText, actionButton;

        public ApprenticeHolder(ViewGroup parent, int viewRes) {
            super(parent, viewRes);
        }

        @Override
        public void findViews() {
            nicknameText = (TextView) findView(R.id.tv_student_nickname);
            phoneText = (TextView) findView(R.id.tv_phone);
            actionButton = (TextView) findView(R.id.iv_action);
        }

        /**
         * Picks the row button from the friend's state: state 1 with goldState 0 opens the wake
         * dialog, state 1 with any other goldState opens the success dialog, and every other state
         * opens the first-wake dialog.
         */
        @Override
        public void bind(final int position) {
            final VmAwakenList.AwakenApprentice apprentice = (VmAwakenList.AwakenApprentice) getItem(position);
            itemView.setClickable(false);

            String name = getDisplayName(apprentice);
            // A contact name wins over the nickname; if both are empty the friend's id is shown
            // instead.
            nicknameText.setText(StringUtil.isNotEmpty(name) ? name : apprentice.apprenticeId);
            phoneText.setText(StringUtil.maskMobile(apprentice.mobile));

            if (apprentice.state == 1) {
                if (apprentice.goldState == 0) {
                    actionButton.setSelected(false);
                    actionButton.setText("待唤醒");
                    actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showWakeOverlay(apprentice);
                            // selectedApprenticeId is set in each listener because
                            // shareWithChannel reads it later when the user sends from the dialog.
                            selectedApprenticeId = apprentice.apprenticeId;
                            EventLogger.logClick("唤醒徒弟页", "查看状态");
                        }
                    });
                } else {
                    actionButton.setSelected(true);
                    actionButton.setText("查看状态");
                    actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showSuccessOverlay();
                            selectedApprenticeId = apprentice.apprenticeId;
                            EventLogger.logClick("唤醒徒弟页", "查看状态");
                        }
                    });
                }
            } else {
                actionButton.setSelected(false);
                actionButton.setText("唤醒TA");
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showWakeFriendOverlay(apprentice);
                        selectedApprenticeId = apprentice.apprenticeId;
                        EventLogger.logClick("唤醒徒弟页", "唤醒TA");
                    }
                });
            }
        }

        /**
         * Prefers the name matched from device contacts, falling back to the server nickname,
         * which may itself be empty.
         */
        private String getDisplayName(VmAwakenList.AwakenApprentice apprentice) {
            return StringUtil.isNotEmpty(apprentice.contactName) ?
                    apprentice.contactName : apprentice.nickName;
        }

        private void showSuccessOverlay() {
            Overlay.create(R.layout.overlay__wakeup_success).
                    setOnCreated(new Overlay.OnOverlayCreated() {
                        @Override
                        public void onCreated(final Overlay overlay, View view) {
                            view.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    overlay.dismiss();
                                }
                            });
                        }
                    }).show(getHostActivity());
        }

        /**
         * Builds the "wake and get N coins" hint, coloring only the amount that sits between the
         * fixed prefix and "金币".
         */
        private Spannable buildHintSpannable() {
            int hintColor = Color.parseColor("#ff5645");
            String hint = "成功唤醒立得" + ConfigHolder.getConf().wakeAmountMaster;
            return SpanBuilder
                    .create(hint + "金币")
                    .setForegroundColor(hintColor, "成功唤醒立得".length(), hint.length())
                    .build();
        }

        /**
         * Dialog for a friend already marked as woken but not yet rewarded; stored in wakeOverlay
         * so back press can close it. The detail line becomes a call link only when a contact name
         * was matched.
         */
        private void showWakeOverlay(final VmAwakenList.AwakenApprentice apprentice) {
            wakeOverlay = Overlay.create(R.layout.overlay__wakeup)
                    .setCancelable(false)
                    .setOnOverlayClick(new Overlay.OnOverlayClick() {
                        @Override
                        public void onClick(Overlay overlay, View view) {
                            overlay.dismiss();
                            ViewUtils.hideKeyboard(getHostActivity());
                        }
                    })
                    .setOnCreated(new Overlay.OnOverlayCreated() {
                        @Override
                        public void onCreated(final Overlay overlay, View view) {
                            TextView title = ((TextView) view.findViewById(com.meltezo.player.R.id.content));
                            TextView subtitle = (TextView) view.findViewById(R.id.content2);
                            title.setText("TA还未被唤醒");

                            subtitle.setText(buildHintSpannable());

                            TextView action = (TextView) view.findViewById(R.id.detail);
                            if (StringUtil.isNotEmpty(apprentice.contactName)) {
                                action.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // ACTION_CALL needs the call permission and throws
                                        // SecurityException without it; the fallback ACTION_DIAL
                                        // only opens the dialer with the number filled in.
                                        Intent phoneIntent = new Intent(
                                                Intent.ACTION_CALL,
                                                Uri.parse("tel:" + apprentice.mobile));
                                        try {
                                            startActivity(phoneIntent);
                                        } catch (SecurityException e) {
                                            startActivity(new Intent(Intent.ACTION_DIAL,
                                                    Uri.parse("tel:" + apprentice.mobile)));
                                        }
                                    }
                                });
                                action.setText(buildPhoneSpannable(apprentice));
                            } else {
                                action.setText(getString(R.string.wakeup_TA_again));
                            }
                            action.setVisibility(View.VISIBLE);

                            // isFirst false makes the share buttons log a repeat wake.
                            setupWakeDialog(view, apprentice, overlay, false);
                        }
                    })
                    .show(getHostActivity());
        }

        /**
         * Message is a prefix, the display name, a colon only when there is a name, and then the
         * mobile, so the number always ends the string.
         */
        private SpannableString buildPhoneSpannable(final VmAwakenList.AwakenApprentice apprentice) {
            String name = getDisplayName(apprentice);
            String message = getString(R.string.wakeup_phone) + name +
                    (StringUtil.isEmpty(name) ? "" : ":") +
                    apprentice.mobile;
            SpannableString spannableString = new SpannableString(message);
            // underline the trailing 11 characters (the mobile number)
            spannableString.setSpan(new ClickableSpan() {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(Color.parseColor("#1F8CEB"));
                            ds.setUnderlineText(true);
                        }

                        // The span only styles the number; taps on the text are handled by the
                        // listener set on the whole TextView in showWakeOverlay.
                        @Override
                        public void onClick(View widget) {

                        }
                    },
                    message.length() - 11,
                    message.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            return spannableString;
        }

        /**
         * Shared setup for both wake dialogs: prefills the editable message, styles the friend's
         * nickname, and wires close, WeChat and QQ buttons, which validate the text, start the
         * share and report the wake.
         */
        private void setupWakeDialog(View rootView,
                                     final VmAwakenList.AwakenApprentice apprentice,
                                     final Overlay overlay,
                                     final boolean isFirst) {
            LinearLayout wechat = (LinearLayout) rootView.findViewById(R.id.tv_wakeup_wechat);
            LinearLayout qq = (LinearLayout) rootView.findViewById(R.id.tv_wakeup_qq);
            TextView nickname = ((TextView) rootView.findViewById(R.id.tv_wechat_nickname));
            final EditText editText = (EditText) rootView.findViewById(R.id.overlay_edit);
            // With server text available, it is formatted with the friend's nickname, or their id
            // if the nickname is empty; otherwise a default message from resources is used.
            if (StringUtil.isNotEmpty(shareText)) {
                String apprenticeNickname = StringUtil.isEmpty(apprentice.nickName) ?
                        apprentice.apprenticeId : apprentice.nickName;
                editText.setText(VmAwakenList.formatShareText(shareText, apprenticeNickname));
            } else {
                editText.setText(getString(R.string.wakeup_default_edit_text));
            }

            if (StringUtil.isNotEmpty(apprentice.nickName)) {
                String wechatNickname = "微信好友\n" + apprentice.nickName;
                SpanBuilder spanBuilder = SpanBuilder.create(wechatNickname);
                // Offset 5 skips "微信好友" plus the newline, so color and size apply only to the
                // nickname line.
                spanBuilder.setForegroundColor(Color.parseColor("#FFFE02"), 5, wechatNickname.length())
                        .setAbsoluteSize(11, 5, wechatNickname.length());
                nickname.setText(spanBuilder.build());
            }
            rootView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewUtils.hideKeyboard(getHostActivity());
                    overlay.dismiss();
                }
            });

            wechat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The typed text is stored in shareText before the share starts, because
                    // handleShare uses it as the share title when the config arrives.
                    shareText = editText.getText().toString();
                    // Accepted lengths are 10 to 140 characters inclusive; shorter, longer or
                    // empty text only shows an error toast and nothing is sent.
                    if (!StringUtil.isNotEmpty(shareText)
                            || shareText.length() < 10
                            || shareText.length() > 140) {
                        ToastUtils.showShort(getString(R.string.wakeup_toast_edittext_error));
                    } else {
                        if (StringUtil.isNotEmpty(apprentice.nickName)) {
                            ClipboardHelper.copyToClipboard(apprentice.nickName);
                            ToastUtils.showLong(getString(R.string.wakeup_toast_copy_success));
                        }

                        // Sends the click to the holder's onClick, which picks the channel from
                        // this view's id and starts the share request.
                        ApprenticeHolder.this.onClick(v);

                        if (isFirst){
                            EventLogger.logShareWeChat("唤醒徒弟页", "首次唤醒");
                        } else{
                            EventLogger.logShareWeChat("唤醒徒弟页", "再次唤醒");
                        }
                        // The wake is reported right after the share request starts, without
                        // waiting for the share result.
                        wakeApprentice(apprentice);
                    }
                }
            });
            qq.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareText = editText.getText().toString();
                    if (!StringUtil.isNotEmpty(shareText)
                            || shareText.length() < 10
                            || shareText.length() > 140) {
                        ToastUtils.showShort(getString(R.string.wakeup_toast_edittext_error));
                    } else {
                        ApprenticeHolder.this.onClick(v);

                        if (isFirst)
                            EventLogger.logShareQQ("唤醒徒弟页", "首次唤醒");
                        else
                            EventLogger.logShareQQ("唤醒徒弟页", "再次唤醒");

                        wakeApprentice(apprentice);
                    }
                }
            });

            wechat.setTag(apprentice);
            qq.setTag(apprentice);
        }

        /**
         * Dialog for a friend not yet woken; stored in statusOverlay, which the holder's onClick
         * closes before sharing and onBackPressed closes on back.
         */
        private void showWakeFriendOverlay(final VmAwakenList.AwakenApprentice apprentice) {
            statusOverlay = Overlay.create(R.layout.overlay__wakeup)
                    .setCancelable(false)
                    .setOnOverlayClick(new Overlay.OnOverlayClick() {
                        @Override
                        public void onClick(Overlay overlay, View view) {
                            overlay.dismiss();
                            ViewUtils.hideKeyboard(getHostActivity());
                        }
                    })
                    .setOnCreated(new Overlay.OnOverlayCreated() {
                        @Override
                        public void onCreated(final Overlay overlay, View view) {
                            TextView title = ((TextView) view.findViewById(com.meltezo.player.R.id.content));
                            TextView subtitle = (TextView) view.findViewById(R.id.content2);
                            title.setText("唤醒好友");
                            subtitle.setText(buildHintSpannable());

                            TextView action = (TextView) view.findViewById(R.id.detail);
                            action.setVisibility(View.VISIBLE);
                            action.setText(R.string.wakeup_TA_immediate);

                            setupWakeDialog(view, apprentice, overlay, true);
                        }
                    })
                    .show(getHostActivity());
        }

        /**
         * Maps the dialog's WeChat and QQ buttons to their share channels after closing the
         * first-wake dialog; other ids fall through and do nothing.
         */
        @Override
        public void onClick(View view) {
            if (statusOverlay != null) {
                statusOverlay.dismiss();
                statusOverlay = null;
            }
            switch (view.getId()) {
                case R.id.tv_wakeup_wechat:
                    if (AppUtils.isWeChatInstalled()) {
                        shareWithChannel("callback_wechat", "ne_callbackwechat");
                    } else {
                        ToastUtils.showShort(getString(R.string.not_install_wechat));
                    }
                    break;
                case R.id.tv_wakeup_qq:
                    if (AppUtils.isQqInstalled()) {
                        shareWithChannel("callback_qq", "ne_callbackqq");
                    } else {
                        ToastUtils.showShort(getString(R.string.not_install_qq));
                    }
                    break;
            }
        }

        /**
         * Tells the server the friend was woken; on success the row is marked state 1 and the list
         * is redrawn, so its button moves to the woken variants chosen in bind.
         */
        private void wakeApprentice(final VmAwakenList.AwakenApprentice apprentice) {
            TaskService.getInstance().finishAwaken(apprentice.apprenticeId)
                    .subscribe(new ResponseSubscriber<BaseResponse>(WakeupApprentice.this.lifecycle) {
                        @Override
                        public void onSuccess(BaseResponse res) {
                            handleResponse(res);
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                            WakeupApprentice.this.getLoadingView().show();
                        }

                        public void handleResponse(BaseResponse res) {
                            WakeupApprentice.this.getLoadingView().hide();

                            if (res.isSuccess()) {
                                apprentice.state = 1;
                                ApprenticeHolder.this.getAdapter().notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onApiError(ApiError error) {
                            super.onApiError(error);
                            WakeupApprentice.this.getLoadingView().hide();
                        }
                    });
        }
    }

    /**
     * Draws a 1 dp line under each row except the last visible one, while reserving that height
     * below every row.
     */
    private static class DividerDecoration extends android.support.v7.widget.RecyclerView.ItemDecoration {

        int dividerHeight;
        Paint dividerPaint;

        public DividerDecoration() {
            dividerHeight = ViewUtils.dpToPx(1);
            dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            dividerPaint.setColor(Color.parseColor("#26902A2A"));
        }

        @Override
        public void onDraw(Canvas c, android.support.v7.widget.RecyclerView parent,
                           android.support.v7.widget.RecyclerView.State state) {
            super.onDraw(c, parent, state);

            int childCount = parent.getChildCount();
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            // Stopping at childCount - 1 leaves no line under the last attached child, though its
            // bottom offset is still added.
            for (int i = 0; i < childCount - 1; i++) {
                View child = parent.getChildAt(i);
                c.drawRect(left, child.getBottom(), right,
                        child.getBottom() + dividerHeight, dividerPaint);
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, android.support.v7.widget.RecyclerView parent,
                                   android.support.v7.widget.RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Each row gets dividerHeight of space below it so the lines drawn in onDraw do not
            // overlap the next row.
            outRect.bottom = dividerHeight;
        }
    }
}
