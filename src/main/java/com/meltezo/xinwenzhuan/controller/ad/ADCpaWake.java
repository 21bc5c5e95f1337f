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
import com.meltezo.xinwenzhuan.view.transform.CircleTransform;
import com.galriria.base.ListUtil;
import com.galriria.base.helper.ViewUtils;
import com.galriria.base.view.RecyclerView;
import com.xubai.taojinhao.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The "额外奖励" tab of ADCpa: apps downloaded for a task that pay more for being opened again on
 * later days (the remain list of the same response as the download tab). A tap opens the task's
 * detail page.
 */
public class ADCpaWake extends BaseViewPagerFragment {

    private ADCpa cpaListener;
    private RecyclerView recyclerView;
    private List<VmCpa.VmCpaAD> wakeAds;
    private View emptyView;

    /**
     * cpa is the host, handed on to the detail page; it may be null.
     */
    public static ADCpaWake newInstance(ADCpa cpa) {
        ADCpaWake wake = new ADCpaWake();
        wake.cpaListener = cpa;
        return wake;
    }

    @Override
    public int getLayoutId() {
        return R.layout.cpa_download;
    }

    @Override
    public void initView() {
        super.initView();
        emptyView = findView(com.meltezo.player.R.id.none);
        recyclerView = (RecyclerView) findView(R.id.download_tasks);
        recyclerView.setup().setOnRefresh(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadAds();
            }
        }).setAdapter(new RecyclerView.RecyclerAdapter(wakeAds = new ArrayList<>(), new RecyclerView.ViewHolderFactory() {
            @Override
            public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                return new WakeItemHolder(parent, R.layout.ad_cpa_item);
            }
        }));
    }

    @Override
    public void onLazyLoad() {
        loadAds();
    }

    @Override
    public void refresh() {
        loadAds();
    }

    private void loadAds() {
        recyclerView.setRefreshing(true);
        AdApi.getInstance().getCpa().subscribe(new ResponseSubscriber<VmCpa>(lifecycle) {
            @Override
            public void onSuccess(VmCpa vmCpa) {
                recyclerView.setRefreshing(false);
                wakeAds.clear();
                List<VmCpa.VmCpaAD> ads = vmCpa.getRemainList();
                if (ListUtil.isNotEmpty(ads)) {
                    ViewUtils.hide(emptyView);
                    wakeAds.addAll(ads);
                } else {
                    ViewUtils.show(emptyView);
                }
                recyclerView.getAdapter().notifyDataSetChanged();
                EventLogger.pageViewBuilder("唤醒列表页").report();
            }

            @Override
            public void onApiError(ApiError e) {
                super.onApiError(e);
                recyclerView.setRefreshing(false);
            }
        });
    }

    private class WakeItemHolder extends RecyclerView.RecyclerViewHolder {

        private ImageView icon;
        private TextView name;
        private TextView desc;
        private TextView reward;
        private TextView taskType;

        WakeItemHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void findViews() {
            icon = (ImageView) findView(R.id.img);
            name = (TextView) findView(R.id.name);
            desc = (TextView) findView(R.id.desc);
            reward = (TextView) findView(R.id.reward);
            taskType = (TextView) findView(R.id.task_type);
        }

        /**
         * Entries whose ad is missing from the response's ad table show only the reward.
         */
        @Override
        public void bind(int position) {
            VmCpa.VmCpaAD data = (VmCpa.VmCpaAD) getItem(position);
            if (data.adInfo != null && data.adInfo.cpaExt != null) {
                ImageLoader.loadFragmentImageWithTransform(ADCpaWake.this, data.adInfo.cpaExt.icon,
                        icon, new Transformation[]{new CircleTransform(8)});
                name.setText(data.adInfo.cpaExt.title);
                desc.setText(data.adInfo.cpaExt.getDownloadCountText());
            } else {
                icon.setImageDrawable(null);
                name.setText("");
                desc.setText("");
            }
            reward.setText(String.format(Locale.CHINA, getString(R.string.add_gold), data.gold));
            taskType.setText(data.type == 0 ? "试玩" : "深度");
            data.reportExposure("唤醒列表页", data.state == 1 ? 1 : 0, position);
        }

        @Override
        public void onItemClick(int position, int subPosition) {
            VmCpa.VmCpaAD item = (VmCpa.VmCpaAD) getItem(position);
            open(ADCpaDetail.newInstance(item, cpaListener));
            item.reportClick("唤醒列表页", item.state == 1 ? 1 : 0, position);
        }
    }
}
