/*
 * Fetches the CPA download task list from AdApi and shows it in a refreshable list, from which the
 * user opens a task's detail page. loadAds is the only fetch path. It runs on lazy load, on
 * pull-to-refresh and after a successful abandon. It refills the shared cpaAds list, records the
 * first ad with state 1 as runningAd, and tells the parent ADCpa listener whether to show its
 * pointer. The nested DownloadItemHolder binds each row and routes clicks. Clicking the running
 * task, or any task when none is running, opens ADCpaDetail. Otherwise a dialog offers to continue
 * the running task or to abandon it through a second confirmation dialog.
 */
package com.meltezo.xinwenzhuan.controller.ad;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.lib_http.ApiError;
import com.bumptech.glide.load.Transformation;
import com.meltezo.xinwenzhuan.controller.BaseViewPagerFragment;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.ImageLoader;
import com.meltezo.xinwenzhuan.remote.api.AdApi;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.ad.VmCpa;
import com.meltezo.xinwenzhuan.remote.model.ad.VmCpaAbandonTask;
import com.meltezo.xinwenzhuan.view.transform.CircleTransform;
import com.galriria.base.ActionCallback;
import com.galriria.base.ListUtil;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.helper.ViewUtils;
import com.galriria.base.view.Overlay;
import com.galriria.base.view.RecyclerView;
import com.xubai.taojinhao.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ADCpaDownload extends BaseViewPagerFragment {

    /**
     * Parent listener, set only by newInstance. updatePointer and onBackPressed check it for null,
     * and the holder passes it on to ADCpaDetail.
     */
    private ADCpa cpaListener;
    private RecyclerView recyclerView;
    /**
     * Backing list handed to the adapter in initView. loadAds changes it in place and then
     * notifies the adapter, so the same instance must be kept.
     */
    private List<VmCpa.VmCpaAD> cpaAds;
    /**
     * First ad with state 1 from the latest load, or null. Item clicks read it to decide whether
     * the user may start another task.
     */
    private VmCpa.VmCpaAD runningAd;
    private View emptyView;

    /**
     * The listener is kept only in the field, not in fragment arguments.
     */
    public static ADCpaDownload newInstance(ADCpa cpa) {
        ADCpaDownload download = new ADCpaDownload();
        download.cpaListener = cpa;
        return download;
    }

    @Override
    public int getLayoutId() {
        return R.layout.cpa_download;
    }

    @Override
    public void initView() {
        super.initView();

        // Shown when a load returns no ads and hidden when it returns some.
        emptyView = findView(com.meltezo.player.R.id.none);

        recyclerView = (RecyclerView) findView(R.id.download_tasks);
        // cpaAds is created here as the adapter's list, so it stays null until initView runs and
        // loadAds depends on that order.
        recyclerView.setup().setOnRefresh(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadAds(true);
            }
        }).setAdapter(new RecyclerView.RecyclerAdapter(cpaAds = new ArrayList<>(), new RecyclerView.ViewHolderFactory() {
            @Override
            public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                return new DownloadItemHolder(ADCpaDownload.this, parent, R.layout.ad_cpa_item);
            }
        }));
    }

    @Override
    public void onLazyLoad() {
        loadAds(true);
    }

    /**
     * With reset the old rows are cleared before the fetched ones are appended. Every caller
     * passes true, so each load replaces the whole list.
     */
    private void loadAds(final boolean reset) {
        // The spinner is cleared both in the success path and in onApiError, so it does not stay
        // on after a failed request.
        setLoading(true);
        AdApi.getInstance().getCpa().subscribe(new ResponseSubscriber(lifecycle) {
            @Override
            public void onSuccess(Object data) {
                onAdsLoaded((VmCpa) data);
            }

            public void onAdsLoaded(VmCpa vmCpa) {
                setLoading(false);
                if (reset) {
                    cpaAds.clear();
                }

                List<VmCpa.VmCpaAD> ads = vmCpa.getDownloadList();
                if (ListUtil.isNotEmpty(ads)) {
                    ViewUtils.hide(emptyView);
                    cpaAds.addAll(ads);
                    recyclerView.getAdapter().notifyDataSetChanged();

                    // state 1 marks the task that is already in progress
                    runningAd = null;
                    for (VmCpa.VmCpaAD ad : ads) {
                        if (ad.state == 1) {
                            runningAd = ad;
                            break;
                        }
                    }

                    if (runningAd != null) {
                        trackListPage();
                    } else {
                        trackListPage();
                    }
                } else {
                    // For a null or empty list the empty view is shown, and after the reset the
                    // adapter shows no rows.
                    ViewUtils.show(emptyView);
                    recyclerView.getAdapter().notifyDataSetChanged();
                    trackListPage();
                }

                // Runs after both branches, so the parent's pointer always follows the latest
                // response.
                ADCpaDownload.this.updatePointer(vmCpa);
            }

            @Override
            public void onApiError(ApiError e) {
                super.onApiError(e);
                setLoading(false);
            }
        });
    }

    /**
     * The pointer is visible exactly when hasPendingRemain is true. Without a listener this does
     * nothing.
     */
    private void updatePointer(VmCpa vmCpa) {
        if (cpaListener != null) {
            if (vmCpa.hasPendingRemain()) {
                cpaListener.setPointerVisible(true);
            } else {
                cpaListener.setPointerVisible(false);
            }
        }
    }

    private void trackListPage() {
        EventLogger.pageViewBuilder("应用列表页")
                .report();
    }


    @Override
    public void onHidden() {

    }

    @Override
    public void refresh() {
    }

    @Override
    public boolean onBackPressed() {
        // When a listener exists, Back is consumed and the parent is asked to close instead of the
        // default handling.
        if (cpaListener != null) {
            cpaListener.close();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The refresh indicator and the load-more indicator both follow the same flag.
     */
    private void setLoading(boolean isLoading) {
        recyclerView.setRefreshing(isLoading);
        recyclerView.setLoadingMore(isLoading);
    }

    /**
     * Inner, not static, so the holder reads runningAd and cpaListener and calls loadAds and open
     * on the enclosing fragment.
     */
    public class DownloadItemHolder extends RecyclerView.RecyclerViewHolder {

        protected ImageView icon;
        protected TextView name;
        protected TextView desc;
        protected TextView pkgSize;
        protected TextView reward;
        private TextView taskType;
        protected BaseFragment fragment;

        public DownloadItemHolder(BaseFragment fragment, ViewGroup parent, int layoutId) {
            super(parent, layoutId);
            this.fragment = fragment;
        }

        @Override
        public void findViews() {
            icon = (ImageView) findView(R.id.img);
            name = (TextView) findView(R.id.name);
            desc = (TextView) findView(R.id.desc);
            pkgSize = (TextView) findView(R.id.desc2);
            reward = (TextView) findView(R.id.reward);
            taskType = (TextView) findView(R.id.task_type);

        }

        @Override
        public void bind(int position) {
            VmCpa.VmCpaAD data = (VmCpa.VmCpaAD) getItem(position);
            // The icon is circle-cropped with CircleTransform(8).
            ImageLoader.loadFragmentImageWithTransform(fragment, data.adInfo.cpaExt.icon,
                    icon, new Transformation[]{new CircleTransform(8)});
            name.setText(data.adInfo.cpaExt.title);
            desc.setText(data.adInfo.cpaExt.getDownloadCountText());
            pkgSize.setText(data.adInfo.cpaExt.pkgSize);

            // A state 1 row shows the in-progress text instead of the gold reward. Its exposure
            // report is flagged 1, and every other row is flagged 0.
            if (data.state == 1) {
                reward.setText("进行中");
                data.reportExposure("应用列表页", 1, position);
            } else {
                reward.setText(String.format(Locale.CHINA, getString(R.string.add_gold), data.gold));
                data.reportExposure("应用列表页", 0, position);
            }

            // Type 0 gets the trial label. Any other type value gets the other label.
            if (data.type == 0) {
                taskType.setText("试玩");
            } else {
                taskType.setText("深度");
            }
        }

        @Override
        public void onItemClick(int position, int subPosition) {

            // Declared final so that the dialog callbacks can still read it after onItemClick has
            // returned.
            final VmCpa.VmCpaAD item = ((VmCpa.VmCpaAD) getItem(position));

            // Three cases. If the clicked item is itself running, its detail opens. If another
            // task is running, a dialog is shown. If nothing is running, the clicked item's detail
            // opens.
            if (item.state == 1) {
                open(ADCpaDetail.newInstance(item, cpaListener));
            } else if (runningAd != null) {
                Overlay.withMessage("您有任务正在进行中")
                        .setPositiveText("去完成").setNegativeText("放弃该任务").onPositive(new ActionCallback() {
                    @Override
                    public void call() {
                        // Opens the running task, not the clicked one, while the click log still
                        // carries the clicked item's adId.
                        open(ADCpaDetail.newInstance(runningAd, cpaListener));
                        EventLogger.clickBuilder("进行中任务弹窗", "去完成")
                                .putString("ad_id", item.adId)
                                .report();

                    }
                }).onNegative(new ActionCallback() {
                    @Override
                    public void call() {
                        confirmAbandon(item);
                        EventLogger.clickBuilder("进行中任务弹窗", "放弃该任务")
                                .putString("ad_id", item.adId)
                                .report();
                    }
                }).show(getHostActivity());

                EventLogger.pageViewBuilder("进行中任务弹窗")
                        .putString("ad_id", item.adId)
                        .report();

            } else {
                open(ADCpaDetail.newInstance(item, cpaListener));
            }

            // Runs after whichever branch was taken, including when only the dialog was shown.
            if (item.state == 1) {
                item.reportClick("应用列表页", 1, position);
            } else {
                item.reportClick("应用列表页", 0, position);
            }
        }

        /**
         * Second confirmation before abandoning. Its positive button also opens the running task's
         * detail, and its negative button abandons the task identified by runningAd.adId.
         */
        private void confirmAbandon(final VmCpa.VmCpaAD item) {

            Overlay.withMessage("任务放弃后无法再次参与，请勿随意放弃")
                    .setPositiveText("去完成").setNegativeText("确认放弃").onPositive(new ActionCallback() {
                @Override
                public void call() {
                    open(ADCpaDetail.newInstance(runningAd, cpaListener));
                    EventLogger.clickBuilder("放弃不参与弹窗", "去完成")
                            .putString("ad_id", item.adId)
                            .report();
                }
            }).onNegative(new ActionCallback() {
                @Override
                public void call() {
                    AdApi.getInstance().abandonCpaTask(runningAd.adId)
                            .subscribe(new ResponseSubscriber(lifecycle) {
                                @Override
                                public void onSuccess(Object data) {
                                    onAbandoned((VmCpaAbandonTask) data);
                                }

                                public void onAbandoned(VmCpaAbandonTask task) {
                                    // Only ret 0 triggers a full reload. The reload clears
                                    // runningAd unless the server still reports a task with state
                                    // 1. Any other ret leaves the list unchanged and shows no
                                    // message.
                                    if (0 == task.ret) {
                                        loadAds(true);
                                    }
                                }
                            });

                    EventLogger.clickBuilder("放弃不参与弹窗", "确认放弃")
                            .putString("ad_id", item.adId)
                            .report();
                }
            }).show(getHostActivity());

            EventLogger.pageViewBuilder("放弃不参与弹窗")
                    .putString("ad_id", item.adId)
                    .report();
        }
    }
}
