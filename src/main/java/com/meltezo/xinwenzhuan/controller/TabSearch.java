/*
 * Runs a search tab that pairs a keyword box with a two-column grid of reward words and ads, plus
 * a banner explaining how many rewards are left. initView wires the views and starts loading. Hot
 * words arrive through loadHotWordList, and buildAdItems turns each configured ad slot into an
 * AdTrackInfo in adItems, some at once and some after their own network reply. WordHolder draws
 * and opens those items. Every search goes through openSearchResult, whose callbacks refresh the
 * reward state (readSearch when App.isRestrict(), adInfo otherwise), reload the grid and notify
 * homeFeeds.
 */
package com.meltezo.xinwenzhuan.controller;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.lib_http.ApiError;
import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.ImageLoader;
import com.meltezo.xinwenzhuan.helper.OverlayHelper;
import com.meltezo.xinwenzhuan.helper.UrlBuilder;
import com.meltezo.xinwenzhuan.model.AdConfigManager;
import com.meltezo.xinwenzhuan.model.AdTrackInfo;
import com.meltezo.xinwenzhuan.platform.tracking.LandingTracker;
import com.meltezo.xinwenzhuan.remote.api.AdApi;
import com.meltezo.xinwenzhuan.remote.api.RewardApi;
import com.meltezo.xinwenzhuan.remote.api.WordApi;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmAd3rd;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;
import com.meltezo.xinwenzhuan.remote.model.VmConf;
import com.meltezo.xinwenzhuan.remote.model.VmReadSearch;
import com.meltezo.xinwenzhuan.remote.model.VmSogouHotWords;
import com.meltezo.xinwenzhuan.remote.model.VmUCWord;
import com.galriria.base.Callback;
import com.galriria.base.ListUtil;
import com.galriria.base.StringUtil;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.controller.ControllerState;
import com.galriria.base.helper.DateTimeUtils;
import com.galriria.base.helper.EditTextUtils;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.helper.ViewUtils;
import com.galriria.base.view.CHGridLayoutManager;
import com.galriria.base.view.RecyclerView;
import com.xubai.taojinhao.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@Instrumented
public class TabSearch extends BaseFragment implements View.OnClickListener, AdConfigManager.AdConfigListener {

    /**
     * The search box has three consumers: the suggestion watcher, the IME search action and the
     * search button, each of which reads or clears it.
     */
    private EditText searchBox;
    private TextView clearText, hotKeyText, refreshText;
    private TextView searchButton;
    /**
     * Host screen that mirrors this tab's reward state; it is told about gift and readSearch
     * changes and may be null.
     */
    private HomeFeeds homeFeeds;
    /**
     * Ad and gift configuration; it drives the grid contents and, outside restricted mode, the
     * reward banner.
     */
    private VmAdInfo adInfo;
    private VmConf conf;
    /**
     * Tip built once in initView from conf.ucGiftRatio; for example, a ratio of 30 fills the %d%%
     * slot as 30%.
     */
    private String giftTipText;
    /**
     * Read cursors into the shuffled ucWords and hotWordList; buildAdItems resets both to 0 and
     * createDefaultItem keeps advancing them, so no word is used twice in one build.
     */
    private int ucWordIndex, hotWordIndex;

    private RecyclerView wordRecycler;
    /**
     * Backing list of the grid; adapter cells show it directly, so it must only be changed
     * followed by notifyAdapter.
     */
    private List<AdTrackInfo> adItems;

    private FrameLayout tipContainer;
    private TextView tipTitle, tipSubtitle;
    private ImageView giftBg;
    private TextView giftCount;
    private ImageView searchBack;
    private TextView tipText;

    private LinearLayout tipWordsLayout;

    /**
     * Stores the values on fields and sets no arguments, so the caller must pass what initView and
     * refreshGiftView need before the fragment is shown.
     */
    public static TabSearch newInstance(HomeFeeds feeds, VmAdInfo adInfo, VmReadSearch readSearch) {
        TabSearch tabSearch = new TabSearch();
        tabSearch.homeFeeds = feeds;
        tabSearch.adInfo = adInfo;
        tabSearch.readSearch = readSearch;
        return tabSearch;
    }

    @Override
    public int getLayoutId() {
        return R.layout.tab_search;
    }

    @Override
    public void initView() {
        // Read before any view setup because the adapter's footer choice, the gift tip and every
        // search URL below depend on it.
        conf = ConfigHolder.getConf();

        wordRecycler = findView(R.id.tab_search_words);
        tipWordsLayout = findView(R.id.tab_search_tip_words);
        searchBox = findView(R.id.search_box);
        searchButton = findView(R.id.search_btn);
        searchBack = findView(R.id.search_back);
        clearText = findView(R.id.search_clear);
        hotKeyText = findView(R.id.search_hot_key);
        refreshText = findView(R.id.search_refresh);
        tipContainer = findView(R.id.search_tip_container);
        tipTitle = findView(R.id.search_tip_title);
        tipSubtitle = findView(R.id.search_tip_tip);
        tipText = findView(R.id.search_tip_text);
        giftBg = findView(R.id.search_gift_bg);
        giftCount = findView(R.id.search_gift_count);

        searchBack.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        hotKeyText.setOnClickListener(this);
        refreshText.setOnClickListener(this);
        clearText.setOnClickListener(this);
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String key = s.toString();
                if (key.trim().length() > 0) {
                    clearText.setVisibility(View.VISIBLE);
                    loadTipWords(key);
                } else {
                    clearText.setVisibility(View.GONE);
                    tipWordsLayout.setVisibility(View.GONE);
                    tipWordsLayout.removeAllViews();
                }
            }
        });
        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Consumes the IME search action even when the box is empty, so the keyboard takes
                // no default action; other actions fall through by returning false.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = EditTextUtils.getText(searchBox);
                    if (StringUtil.isNotEmpty(keyword)) {
                        // Clearing first also fires afterTextChanged with an empty string, which
                        // removes the suggestion row before the search starts.
                        searchBox.setText("");
                        searchKeyword(keyword);
                        EventLogger.logAdPage("search", "-3", "search");
                    }
                    return true;
                }
                return false;
            }
        });

        // Paired with removeListener in onDestroy; while registered, releaseAdHolders may rebuild
        // the grid from the manager's latest ad info.
        AdConfigManager.addListener(this);

        adItems = new ArrayList<>(16);

        final GridLayoutManager layoutManager = new CHGridLayoutManager(getActivity(), 2);
        RecyclerView.ViewHolderFactory headerFactory = new RecyclerView.ViewHolderFactory() {
            @Override
            public RecyclerView.RecyclerViewHolder create(ViewGroup p, int viewType) {
                return new CpwFooterHolder(p, R.layout.__search_cpw_footer);
            }
        };
        // The list built here is stored in adItems again and handed to the adapter, so later adds
        // to adItems are what the grid renders.
        final RecyclerView.HeaderFooterAdapter adapter = new RecyclerView.HeaderFooterAdapter(adItems = new ArrayList<AdTrackInfo>(),
                new RecyclerView.ViewHolderFactory() {
                    @Override
                    public RecyclerView.RecyclerViewHolder create(ViewGroup p, int viewType) {
                        return new WordHolder(p, R.layout.tab_search__word);
                    }
                }, null, conf.isShowAdShare && StringUtil.isNotEmpty(conf.hotWordsCpwText)
                && App.getPureChannel().isNotPure() ? headerFactory : null);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items with view type 0 fill one of the two columns; any other view type spans
                // the whole row.
                return adapter.getItemViewType(position) == 0 ? 1 : 2;
            }
        });
        wordRecycler.setLayoutManager(layoutManager);
        wordRecycler.setAdapter(adapter);

        giftTipText = String.format(Locale.CHINA,
                "每个奖励时段，使用搜索或查看热搜内容，有%d%%概率获得惊喜礼盒",
                conf.ucGiftRatio);

        // In restricted mode the banner needs readSearch, so it is fetched when newInstance was
        // given none; the fetch calls refreshGiftView when it finishes.
        if (App.isRestrict()) {
            if (readSearch == null) {
                loadReadSearch();
            } else {
                refreshGiftView();
            }
        } else {
            refreshGiftView();
        }

        // Always runs, so the grid is filled whichever banner mode is active.
        loadHotWords();
    }

    /**
     * Sends the keyword to the server check before opening results; only the string "true",
     * ignoring case, blocks it with a toast.
     */
    private void searchKeyword(final String keyword) {
        WordApi.getInstance().checkWordSensible(keyword).subscribe(new ResponseSubscriber<String>(lifecycle) {
            @Override
            public void onSuccess(String s) {
                onCheckResult(s);
            }

            private void onCheckResult(String s) {
                try {
                    // Boolean.valueOf turns null or any other text into false, so an unexpected
                    // reply still opens the result page.
                    if (Boolean.valueOf(s)) {
                        ToastUtils.showShort("您搜索的内容不符合相关法规, 无法提供结果");
                    } else {
                        openSearchResult(conf.ucUrlHotSearch + keyword, null);
                    }
                } catch (Exception ignored) {
                    openSearchResult(conf.ucUrlHotSearch + keyword, null);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each click is wrapped in enter and end calls on CrashTrail; the end call runs after
        // whichever case handled the view.
        CrashTrail.getInstance().onClickEventEnter(v, TabSearch.class);
        switch (v.getId()) {
            case R.id.search_btn:
                // The button opens results directly with the trimmed text, without the server
                // check that the IME action and suggestion taps go through.
                String word = searchBox.getEditableText().toString().trim();
                if (StringUtil.isNotEmpty(word)) {
                    openSearchResult(conf.ucUrlHotSearch + word, null);
                } else {
                    ToastUtils.showShort("");
                }
                break;
            case R.id.search_hot_key:
                onGiftClick();
                break;
            case R.id.search_refresh:
                loadHotWords();
                break;
            case R.id.search_clear:
                clearSearchBox();
                break;
            case R.id.search_back:
                close();
                break;
            default:
                break;
        }
        CrashTrail.getInstance().onClickEventEnd(v, TabSearch.class);
    }

    @Override
    public void releaseAdHolders() {
        setAdInfo(AdConfigManager.getAdInfo());
    }

    /**
     * Replacing adInfo reloads hot words because buildAdItems returns early while adInfo is null
     * and reads its ad slots.
     */
    public void setAdInfo(VmAdInfo adInfo) {
        this.adInfo = adInfo;
        loadHotWords();
        refreshGiftView();
    }

    public void setReadSearch(VmReadSearch readSearch) {
        this.readSearch = readSearch;
        refreshGiftView();
    }

    @Override
    public void refresh() {

    }

    @Override
    public void onLazyLoad() {

    }

    /**
     * Chooses the banner source by mode: readSearch when restricted, adInfo otherwise; when the
     * chosen source is missing or hidden, the banner is left as it is.
     */
    public void refreshGiftView() {
        if (App.isRestrict()) {
            // The tipContainer check lets setReadSearch run before initView has found the views.
            if (tipContainer != null && readSearch != null && readSearch.visable) {
                tipContainer.setVisibility(View.VISIBLE);
                if (readSearch.availExhausted) {
                    // A negative wait is never formatted; the state is fetched again, and the
                    // reply calls back into this method.
                    if (readSearch.getAvailableIn() < 0) {
                        loadReadSearch();
                    } else {
                        String timeDuration = DateTimeUtils.formatDuration(readSearch.getAvailableIn());
                        String text;
                        // The message variant depends on whether any total rewards remain; with
                        // totalTimesLeft 0 the shorter form without a remaining count is used.
                        if (readSearch.totalTimesLeft < 1) {
                            text = "" + readSearch.totalTimesGot + "" +
                                    "次奖励，当前奖励暂停，" + timeDuration + "后回来还可领取奖励。";
                        } else {
                            text = "" + readSearch.totalTimesGot + "" +
                                    "次奖励，当前奖励暂停，" + timeDuration + "后回来还可领取剩余总数" +
                                    readSearch.totalTimesLeft + "";
                        }
                        tipTitle.setText(text);
                        tipSubtitle.setVisibility(View.VISIBLE);
                    }
                    // Exhausted state switches to the finished gift image and gray counter whether
                    // or not the countdown text was updated.
                    giftBg.setImageResource(R.mipmap.uc_hot_word_gift_done);
                    giftCount.setBackgroundResource(R.drawable.c_pointer_gray);
                    giftCount.setText(String.valueOf(readSearch.totalTimesLeft));
                } else {
                    tipTitle.setText("点击任意搜索词，在搜索结果页点击任意内容即可获奖1次，本日剩余奖励" +
                            readSearch.totalTimesLeft + "");
                    tipSubtitle.setVisibility(View.GONE);
                    giftBg.setImageResource(R.mipmap.uc_hot_word_gift);
                    giftCount.setBackgroundResource(R.drawable.c_body_emphasis_c);
                    giftCount.setText(String.valueOf(readSearch.totalTimesLeft));
                }
                ViewUtils.startAnimation(giftBg);
            }
        } else {
            if (adInfo != null && adInfo.hasHotSearch()) {
                tipContainer.setVisibility(View.VISIBLE);
                tipText.setText("本时段剩余奖励：");
                if (adInfo.ucGift != null) {
                    // A positive surplus shows the gift art and animates it; zero or less clears
                    // the image and shows the count on the gray background.
                    int surplus = adInfo.ucGift.giftSurplus;
                    if (surplus > 0) {
                        giftBg.setImageResource(R.mipmap.uc_hot_word_gift);
                        giftCount.setBackgroundResource(R.drawable.c_body_emphasis_c);
                        giftCount.setText(String.valueOf(surplus));
                        ViewUtils.startAnimation(giftBg);
                    } else {
                        giftBg.setImageResource(0);
                        giftCount.setBackgroundResource(R.drawable.c_pointer_gray);
                        giftCount.setText(String.valueOf(surplus));
                        ViewUtils.stopAnimation(giftCount);
                    }
                    tipTitle.setText("1.点击下方任意热词\n2.在搜索结果列表再次点击任意内容\n3.认真阅读内容一段时间即可获得奖励1次");
                    tipSubtitle.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Refreshes locally and then lets homeFeeds refresh its own copy of the gift view.
     */
    private void refreshGiftAndNotify() {
        refreshGiftView();
        if (homeFeeds != null) {
            homeFeeds.updateSearchGiftView();
        }
    }

    /**
     * Keeps this tab and homeFeeds on the same readSearch object after any fetch or search result.
     */
    private void updateReadSearch(VmReadSearch readSearch) {
        this.readSearch = readSearch;
        refreshGiftView();
        if (homeFeeds != null) {
            homeFeeds.updateReadSearch(readSearch);
        }
    }

    private VmReadSearch readSearch;

    /**
     * The loading view is shown in onStart and hidden on both success and API error, so it is not
     * left visible after a reply.
     */
    private void loadReadSearch() {
        RewardApi.getInstance().loadSearch(1)
                .subscribe(new ResponseSubscriber<VmReadSearch>(lifecycle) {
                    @Override
                    public void onSuccess(VmReadSearch readSearch) {
                        onReadSearch(readSearch);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        getLoadingView().show();
                    }

                    public void onReadSearch(VmReadSearch result) {
                        getLoadingView().hide();
                        updateReadSearch(result);
                    }

                    @Override
                    public void onApiError(ApiError error) {
                        super.onApiError(error);
                        getLoadingView().hide();
                    }
                });
    }

    /**
     * The tip toast is shown through showShortOnce and only when the ad info offers hot search.
     */
    private void onGiftClick() {
        if (adInfo != null && adInfo.hasHotSearch()) {
            ToastUtils.showShortOnce(giftTipText);
        }
    }

    /**
     * Falls back to the stored config when initView has not run yet.
     */
    public void loadHotWords() {
        if (conf == null) {
            conf = VmConf.getStored();
        }

        loadHotWordList();
    }

    private void notifyAdapter() {
        if (wordRecycler != null && wordRecycler.getAdapter() != null) {
            wordRecycler.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Suggestions are requested on every change of non-blank text, and each reply redraws the row.
     */
    private void loadTipWords(String key) {
        WordApi.getInstance().getWordList(conf.ucUrlHotSearchPull.replace("", key))
                .subscribe(new ResponseSubscriber<List>(lifecycle) {
                    @Override
                    public void onSuccess(List list) {
                        showTipWords(list);
                    }

                    private void showTipWords(List list) {
                        // Words are read from the second element of the reply; a one-element reply
                        // throws on get(1) and the catch swallows it, leaving the row unchanged.
                        if (ListUtil.size(list) >= 1) {
                            try {
                                List words = (List) list.get(1);
                                if (ListUtil.isNotEmpty(words)) {
                                    tipWordsLayout.removeAllViews();
                                    tipWordsLayout.setVisibility(View.VISIBLE);
                                    // At most five suggestions are shown; for example, eight
                                    // returned words produce five tappable rows.
                                    for (int i = 0; i < words.size() && i < 5; i++) {
                                        final String word = (String) words.get(i);
                                        TextView wordView = (TextView) ViewUtils.inflateInto(R.layout
                                                .uc_search__header__tip_word, tipWordsLayout);
                                        wordView.setText((CharSequence) words.get(i));
                                        wordView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                CrashTrail.getInstance().onClickEventEnter(v, TabSearch.class);
                                                // Tapping a suggestion clears the box, which hides
                                                // the suggestion row, and then runs the same checked
                                                // search as the IME action.
                                                searchBox.setText("");
                                                searchKeyword(word);
                                                EventLogger.logAdPage("search", "-3", "search");
                                                CrashTrail.getInstance().onClickEventEnd(v, TabSearch.class);
                                            }
                                        });
                                    }
                                } else {
                                    tipWordsLayout.removeAllViews();
                                    tipWordsLayout.setVisibility(View.GONE);
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }
                });
    }

    /**
     * Shuffled working copy of the configured hot words, used for type 2 slots.
     */
    private List<String> hotWordList;
    /**
     * Latest list fetched from ucUrlHot24, shuffled in place and used for type 1 slots.
     */
    private List<VmUCWord> ucWords;

    /**
     * Without a config there is nothing to request, so the host MainActivity is asked to load one
     * instead.
     */
    private void loadHotWordList() {
        if (conf != null) {
            WordApi.getInstance().getUcWords(conf.ucUrlHot24)
                    .subscribe(new ResponseSubscriber<List<VmUCWord>>(lifecycle) {
                        @Override
                        public void onSuccess(List<VmUCWord> ucWords) {
                            onUcWords(ucWords);
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                            getLoadingView().show();
                        }

                        public void onUcWords(List<VmUCWord> words) {
                            getLoadingView().hide();
                            // The old grid is emptied and redrawn before rebuilding, so stale
                            // items are not shown while async slots are still loading.
                            adItems.clear();
                            notifyAdapter();
                            ucWords = words;
                            buildAdItems();
                        }

                        @Override
                        public void onApiError(ApiError error) {
                            getLoadingView().hide();
                        }
                    });
        } else {
            ((MainActivity) getHostActivity()).loadConfig();
        }
    }

    /**
     * Walks the ad slots in order and adds each finished item right away; commercial word slots
     * and type 4 slots are added later from network replies, so they end up after the synchronous
     * ones, in reply order.
     */
    private void buildAdItems() {
        hotWordList = conf.getUcHotWordList();
        // Without configured hot words or ad info nothing is built, and the grid stays empty after
        // the clear in onUcWords.
        if (hotWordList == null || adInfo == null) {
            return;
        }
        // Shuffling in place and resetting the cursors gives each rebuild a new word order; for
        // example, two type 1 slots with three ucWords take indices 0 and 1, leaving index 2 for a
        // default item.
        Collections.shuffle(ucWords);
        Collections.shuffle(hotWordList);
        ucWordIndex = hotWordIndex = 0;
        List<VmAdInfo.AD> ucAds = null;
        if (adInfo.ucGift != null) {
            ucAds = adInfo.ucGift.ucAd;
        }
        if (ucAds != null) {
            for (VmAdInfo.AD ad : ucAds) {
                VmAdInfo.UcADInfo ucADInfo = adInfo.ucGift.findUcAdInfo(ad);
                if (ucADInfo != null) {
                    AdTrackInfo item = ucADInfo.toAdModel();
                    switch (ucADInfo.type) {
                        case 1:
                            // When words run out the slot is still added, with extra left as
                            // toAdModel produced it.
                            if (ucWordIndex < ucWords.size()) {
                                item.extra = ucWords.get(ucWordIndex++).title;
                            }
                            if (ucADInfo.isSogouCommercialAd()) {
                                // Commercial word slots are added by handleUcAd, either now from
                                // the queue or later from a fetch, so the shared add below is
                                // skipped.
                                handleUcAd(ucADInfo, item);
                                continue;
                            }
                            break;
                        case 2:
                            if (hotWordIndex < hotWordList.size()) {
                                item.extra = hotWordList.get(hotWordIndex++);
                            }
                            if (ucADInfo.isSogouCommercialAd()) {
                                handleUcAd(ucADInfo, item);
                                continue;
                            }
                            break;
                        case 3:
                            // Type 3 slots are added as toAdModel built them, with no word
                            // assigned here.
                            break;
                        case 4:
                            // The detail reply decides what lands in the grid: the enriched ad or
                            // a default item.
                            loadAdDetail(ucADInfo.toAdModel());
                            continue;
                        // Unknown slot types produce no grid item.
                        default:
                            continue;
                    }
                    // Direct adds skip the 16-item cap that addItem applies to the async paths.
                    adItems.add(item);
                }
            }
            notifyAdapter();
        }
    }

    /**
     * Requests third-party details for the single ad id held in item.title and logs the request
     * first.
     */
    private void loadAdDetail(final AdTrackInfo item) {
        List<String> adIds = new ArrayList<>();
        adIds.add(item.title);
        EventLogger.logAdReason("request", item.title, "search", "2-6", "");
        AdApi.getInstance().get3rdAdInfo(adIds)
                .subscribe(new ResponseSubscriber<VmAd3rd>(lifecycle) {
                    @Override
                    public void onSuccess(VmAd3rd ad3rd) {
                        handleAd3rd(ad3rd);
                    }

                    public void handleAd3rd(VmAd3rd ad3rd) {
                        // A null reply adds nothing; an empty detail list or an API error
                        // substitutes a default item, so the slot is filled either way.
                        if (ad3rd != null) {
                            if (ListUtil.isEmpty(ad3rd.adInfo)) {
                                addItem(adItems, createDefaultItem());
                            } else {
                                VmAdInfo.ADInfo adInfo = ad3rd.adInfo.get(0);
                                // Only the first detail entry is used; its ext carries the title,
                                // tracking URLs and click URL that WordHolder reads.
                                item.adExt = adInfo.ext;
                                addItem(adItems, item);
                            }
                            notifyAdapter();
                        }
                    }

                    @Override
                    public void onApiError(ApiError error) {
                        addItem(adItems, createDefaultItem());
                        notifyAdapter();
                    }
                });
    }

    /**
     * Uses a queued keyword when one is left, and otherwise fetches from this slot's fetchUrl.
     */
    private void handleUcAd(final VmAdInfo.UcADInfo ucADInfo, final AdTrackInfo item) {
        boolean filled = fillSogouWord(item);
        if (!filled) {
            loadSogouWords(ucADInfo, item);
        }
    }

    /**
     * Takes the head of the shared keyword queue, so each queued keyword is used by exactly one
     * item; returns false without adding when the queue is empty or null.
     */
    private boolean fillSogouWord(AdTrackInfo item) {
        if (ListUtil.isNotEmpty(sogouHotWords)) {
            VmSogouHotWords word = sogouHotWords.remove(0);
            item.extra = word.kwd;
            item.url = word.url;
            addItem(adItems, item);
            return true;
        }
        return false;
    }

    /**
     * Keyword queue filled by loadSogouWords; leftover entries serve later commercial slots
     * without another fetch.
     */
    private List<VmSogouHotWords> sogouHotWords;

    /**
     * Several slots can reach here in one build before any reply arrives, so each sends its own
     * request and every reply is appended to the same queue.
     */
    private void loadSogouWords(final VmAdInfo.UcADInfo ucADInfo, final AdTrackInfo item) {
        AdApi.getInstance().getSogouHotWords(ucADInfo.fetchUrl)
                .subscribe(new ResponseSubscriber<List<VmSogouHotWords>>(lifecycle) {
                    @Override
                    public void onSuccess(List<VmSogouHotWords> result) {
                        handleSogouWords(result);
                    }

                    public void handleSogouWords(List<VmSogouHotWords> result) {
                        if (ListUtil.isNotEmpty(result)) {
                            if (sogouHotWords == null) {
                                sogouHotWords = new ArrayList<>(5);
                            }
                            sogouHotWords.addAll(result);
                        }
                        // If the reply gave nothing usable, the item is still added with its
                        // original word.
                        if (!fillSogouWord(item)) {
                            addItem(adItems, item);
                        }
                        notifyAdapter();
                    }

                    @Override
                    public void onApiError(ApiError error) {
                        // On failure the item is added unchanged, so the slot keeps its original
                        // word.
                        addItem(adItems, item);
                        notifyAdapter();
                    }
                });
    }

    private void addItem(List<AdTrackInfo> items, AdTrackInfo item) {
        // Caps the grid at 16 items for the async paths; a null list or a full one drops the item
        // silently.
        if (items != null && items.size() < 16) {
            items.add(item);
        }
    }

    /**
     * Builds a fallback from defaultUcAdInfo; without it, a bare AdTrackInfo with nothing copied
     * is returned.
     */
    private AdTrackInfo createDefaultItem() {
        AdTrackInfo item = new AdTrackInfo();
        if (adInfo != null && adInfo.ucGift != null && adInfo.ucGift.defaultUcAdInfo != null) {
            VmAdInfo.DefaultUcADInfo defaultUcADInfo = adInfo.ucGift.defaultUcAdInfo;
            item.type = defaultUcADInfo.type;
            item.position = defaultUcADInfo.pr;
            item.gift = defaultUcADInfo.gift;
            item.url = defaultUcADInfo.url;
            item.title = defaultUcADInfo.id;

            switch (defaultUcADInfo.type) {
                case 1:
                    // Types 1 and 2 continue from the shared cursors, so defaults take words
                    // buildAdItems left unused; type 3 uses the fixed configured word.
                    if (ucWordIndex < ucWords.size()) {
                        item.extra = ucWords.get(ucWordIndex++).title;
                    }
                    break;
                case 2:
                    if (hotWordIndex < hotWordList.size()) {
                        item.extra = hotWordList.get(hotWordIndex++);
                    }
                    break;
                case 3:
                    item.extra = defaultUcADInfo.word;
                    break;
                default:
                    break;
            }
        }
        return item;
    }

    /**
     * Single exit to the result browser; both listeners keep the reward state and the grid current
     * after the user returns.
     */
    private void openSearchResult(String url, final AdTrackInfo item) {
        hideSoftInput();
        open(BrowserSearch.create(url, adInfo, conf, item)
                .setSearchListener(new Callback<VmReadSearch>() {
                    @Override
                    public void onResult(VmReadSearch geniousInfo) {
                        // A returned search state replaces readSearch everywhere; without one the
                        // existing state is just redrawn.
                        if (geniousInfo != null) {
                            updateReadSearch(geniousInfo);
                        } else {
                            refreshGiftAndNotify();
                        }
                    }
                }).setResultListener(new ControllerState.ResultListener() {
                    @Override
                    public void onResult(ControllerState.ResultHolder holder) {
                        if (holder.isSuccess()) {
                            // A successful result carries a reward amount; only a positive amount
                            // shows the reward overlay, with type 3.
                            int result = (int) holder.getData();
                            if (result > 0) {
                                OverlayHelper.showRewardWithType(TabSearch.this, result, 3);
                            }
                        }
                        // Runs on every result, successful or not, so the grid is rebuilt with a
                        // fresh shuffle after each visit.
                        loadHotWords();
                    }
                }));
    }

    private void clearSearchBox() {
        if (searchBox != null) {
            searchBox.setText("");
        }
    }

    /**
     * Grid cell for one AdTrackInfo; the item's type decides the text, colour, exposure tracking
     * and click target.
     */
    private class WordHolder extends RecyclerView.RecyclerViewHolder {

        private TextView wordView;
        private int normalColor = Color.parseColor("");
        private int highlightColor = Color.parseColor("");

        WordHolder(ViewGroup p, int res) {
            super(p, res);
        }

        @Override
        public void findViews() {
            // The cell layout's root view is the text view itself.
            wordView = (TextView) itemView;
        }

        @Override
        public void bind(int position) {
            AdTrackInfo item = (AdTrackInfo) getItem(position);
            switch (item.type) {
                case 1:
                case 2:
                    wordView.setText(item.extra);
                    wordView.setTextColor(normalColor);
                    break;
                case 3:
                    wordView.setText(item.extra);
                    // A gift that is present and not yet spent is highlighted; a missing or spent
                    // gift uses the normal colour.
                    if (item.gift != null && !item.gift.cost) {
                        wordView.setTextColor(highlightColor);
                    } else {
                        wordView.setTextColor(normalColor);
                    }
                    // The exposed flag lives on the item, so a new build with new items logs
                    // exposure again.
                    if (!item.exposed) {
                        item.exposed = true;
                        EventLogger.logAdTypeDetail("exposure", item.title, position,
                                "search", item.getTrackKey());
                    }
                    break;
                case 4:
                    // Type 4 cells stay blank until their ext detail has arrived.
                    if (item.adExt != null) {
                        // Reported once per item: the list is rebound on each change and scroll.
                        if (!item.exposed) {
                            item.exposed = true;
                            AdApi.getInstance().reportAdImpression(item.title);
                            AdApi.getInstance().sendValidTrackingUrls(item.adExt.impTrackUrl);
                            EventLogger.logAdTypeDetail("exposure", item.title, position,
                                    "search", item.getTrackKey());
                        }
                        wordView.setText(item.adExt.title);
                        if (item.gift != null && !item.gift.cost) {
                            wordView.setTextColor(highlightColor);
                        } else {
                            wordView.setTextColor(normalColor);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onItemClick(int position, int type) {
            super.onItemClick(position, type);
            AdTrackInfo item = (AdTrackInfo) getItem(position);
            if (item != null) {
                // The search box is cleared before any click is reported or handled.
                clearSearchBox();
                // The ad click is reported for every non-null item, including a type 4 item whose
                // page is not opened because adExt is missing.
                AdApi.getInstance().reportAdClick(item.title);
                switch (item.type) {
                    case 1:
                    case 2:
                        // For word items the #word# placeholder in the url is replaced by the
                        // item's word; for example, ...q=#word# with word abc becomes ...q=abc,
                        // and a null word becomes an empty string.
                        openSearchResult(item.url.replace("#word#", item.extra != null ? item.extra : ""), item);
                        break;
                    case 3:
                        openSearchResult(item.url, item);
                        break;
                    case 4:
                        if (item.adExt != null) {
                            // Click tracking URLs are sent before opening the ad's own click URL.
                            AdApi.getInstance().sendValidTrackingUrls(item.adExt.clkTrackUrl);
                            openSearchResult(item.adExt.clkUrl, item);
                        }
                        break;
                    default:
                        break;
                }
                LandingTracker.create("")
                        .setPage("")
                        .setAction("click")
                        .setAdId(item.title)
                        .setPosition(item.state)
                        .setExtra("")
                        .build()
                        .send();
                // Position is logged from item.state, not from the adapter position.
                EventLogger.logAdTypeDetail("click", item.title, item.state,
                        "search", item.getTrackKey());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops AdConfigManager callbacks that would otherwise keep reaching this fragment.
        AdConfigManager.removeListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drop the support library's cached child fragment manager via reflection
        try {
            // If the field is missing or cannot be set, the exception is swallowed and detach
            // finishes as usual.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (Exception ignored) {

        }
    }

    /**
     * Full-width footer banner whose content comes entirely from conf and does not depend on
     * position.
     */
    private class CpwFooterHolder extends RecyclerView.RecyclerViewHolder {

        private ImageView cpwBg;
        private TextView cpwTitle, cpwText;

        private CpwFooterHolder(ViewGroup parent, int layoutRes) {
            super(parent, layoutRes);
        }

        @Override
        public void findViews() {
            cpwBg = findView(R.id.search_cpw_bg);
            // Title and text are found and filled only after the background bitmap arrives, so
            // until then the footer shows its layout defaults; Glide delivers the bitmap through
            // the SimpleTarget.
            ImageLoader.loadBitmapIfAttached(TabSearch.this, conf.cpwBg,
                    new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource,
                                                    @Nullable Transition<? super Bitmap>
                                                            transition) {
                            cpwTitle = findView(R.id.search_cpw_title);
                            cpwTitle.setText(Html.fromHtml(conf.cpwTitle));
                            cpwText = findView(R.id.search_cpw_text);
                            cpwText.setText(Html.fromHtml(conf.hotWordsCpwText));
                            cpwBg.setImageBitmap(resource);
                            ViewUtils.startAnimation(CpwFooterHolder.this.findView(R.id.search_cpw_title));
                        }
                    });
        }

        @Override
        public void bind(int position) {

        }

        @Override
        public void onItemClick(int position, int positionInViewPager) {
            // Opens the configured jump URL with the common, user-key and mobile parameters added,
            // in a browser without a close button.
            TabSearch.this.open(BrowserTXW.ofUrl(UrlBuilder.of(conf.cpwJmp).appendCommonParams()
                    .appendUKey().appendMobile().getUrl()).setShowCloseButton(false));
            EventLogger.logClick("", "cpw_banner");
        }
    }
}
