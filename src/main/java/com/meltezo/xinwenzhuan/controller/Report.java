/*
 * Report screen: lists the reasons from R.array.report_reasons as single-choice rows and submits
 * the chosen index with the news id and report type to NewsApi. On success it shows an overlay
 * whose OK button closes both the overlay and the screen. ReasonHolder clicks and submit share the
 * selection state: selectedIndex and each reason's checked flag.
 */
package com.meltezo.xinwenzhuan.controller;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.lib_http.BaseResponse;
import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.remote.api.NewsApi;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.view.Overlay;
import com.galriria.base.view.RecyclerView;
import com.xubai.taojinhao.R;

import java.util.ArrayList;
import java.util.List;

@Instrumented
public class Report extends BaseFragment implements View.OnClickListener {

    private String newsId;
    /**
     * Index of the checked reason in the reasons array, or -1 for none; it is sent to the server
     * as the reason code.
     */
    private int selectedIndex = -1;
    private TextView tipView;
    /**
     * Passed through to reportNews unchanged; defaults to 0.
     */
    private int reportType = 0;

    public static Report newInstance(String newsId, int reportType) {
        Report f = new Report();
        f.newsId = newsId;
        f.reportType = reportType;
        return f;
    }

    @Override
    public int getLayoutId() {
        return R.layout.report;
    }

    @Override
    public void initView() {
        getTitleBar().setTitle(R.string.title_report);
        tipView = (TextView) findView(R.id.report_tip);
        // The tip includes the customer phone number from ConfigHolder's config, read when the
        // view is set up.
        tipView.setText("举报侵权、诽谤、抄袭、冒用等请联系\n举报邮箱：report@mail.example  QQ：100000000\n电话：" + ConfigHolder.getConf().customerPhoneNumber);

        String[] reasons = getResources().getStringArray(R.array.report_reasons);
        List<ReportReason> reportReasons = new ArrayList<>();
        // Each string is wrapped unchecked in list order, so a row's position equals its index in
        // the array.
        for (String s : reasons) {
            ReportReason reason = new ReportReason();
            reason.text = s;
            reportReasons.add(reason);
        }

        RecyclerView reportReason = (RecyclerView) findView(R.id.report_reasons);
        reportReason.setup().setAdapter(new RecyclerView.RecyclerAdapter(reportReasons, new RecyclerView.ViewHolderFactory() {
            @Override
            public RecyclerView.RecyclerViewHolder create(ViewGroup viewGroup, int i) {
                return new ReasonHolder(viewGroup, R.layout.report_item);
            }
        }));

        ((TextView) findView(R.id.submit)).setOnClickListener(this);
    }

    @Override
    public void onLazyLoad() {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void onClick(View v) {
        CrashTrail.getInstance().onClickEventEnter(v, Report.class);
        switch (v.getId()) {
            case R.id.submit:
                // Submits whatever selectedIndex holds at the moment of the click.
                submitReport(newsId, selectedIndex);
                break;
        }
        CrashTrail.getInstance().onClickEventEnd(v, Report.class);
    }

    private void submitReport(String newsId, int reason) {
        // A negative index means no reason was chosen: a toast is shown and no request is made.
        if (reason < 0) {
            ToastUtils.showShort("请选择举报原因");
        } else {
            // Only success is handled here; failures go to ResponseSubscriber's default handling.
            NewsApi.getInstance().reportNews(newsId, reason, reportType).subscribe(new ResponseSubscriber(lifecycle) {
                @Override
                public void onSuccess(Object o) {
                    handleResponse((BaseResponse) o);
                }

                public void handleResponse(BaseResponse response) {
                    showSuccessOverlay();
                }
            });
        }
    }

    private void showSuccessOverlay() {
        // The overlay is shown on the host activity; its OK button dismisses the overlay, then
        // closes this fragment.
        Overlay.create(R.layout.overlay_report).setOnCreated(new Overlay.OnOverlayCreated() {
            @Override
            public void onCreated(final Overlay overlay, View dialogView) {
                dialogView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CrashTrail.getInstance().onClickEventEnter(v, Report.class);
                        overlay.dismiss();
                        Report.this.close();
                        CrashTrail.getInstance().onClickEventEnd(v, Report.class);
                    }
                });
            }
        }).show(getHostActivity());
    }

    private class ReasonHolder extends RecyclerView.RecyclerViewHolder {

        private TextView label;

        public ReasonHolder(ViewGroup parent, int resId) {
            super(parent, resId);
        }

        @Override
        public void findViews() {
            // The item layout's root view is itself the TextView.
            label = (TextView) itemView;
        }

        @Override
        public void bind(int position) {
            ReportReason item = (ReportReason) getItem(position);
            label.setText(item.text);
            //根据选择更新图标
            if (item.checked) {
                label.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.checked, 0, 0, 0);
            } else {
                label.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.unchecked, 0, 0, 0);
            }
        }

        @Override
        public void onItemClick(int groupPosition, int childPosition) {
            ReportReason item = (ReportReason) getItem(groupPosition);
            // A tap toggles the selection. Tapping the selected row clears it; tapping another row
            // unchecks and redraws the previous one, then checks this row. For example, with row 2
            // selected, tapping row 4 unchecks row 2 and sets selectedIndex to 4. The tapped row
            // is redrawn in both cases.
            if (selectedIndex == groupPosition) {
                selectedIndex = -1;
                item.checked = false;
            } else {
                if (selectedIndex != -1) {
                    ((ReportReason) getItem(selectedIndex)).checked = false;
                    getAdapter().notifyItemChanged(selectedIndex);
                }
                selectedIndex = groupPosition;
                item.checked = true;
            }
            getAdapter().notifyItemChanged(groupPosition);
        }
    }

    /**
     * The checked flag drives the icon in bind, so the selection stays correct when rows are
     * recycled.
     */
    private class ReportReason {
        public String text;
        public boolean checked;
    }
}
