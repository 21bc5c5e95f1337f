/*
 * Lets the user pick reading interests, and a gender when required, then submits them. initView
 * builds a four-column grid whose adapter shares the interests list, and refresh loads the
 * profile. The loaded profile marks the gender and the interests already chosen, and fills that
 * list. Grid taps toggle ids in selectedIds and names in selectedNames. Submit checks the gender
 * rule and the minimum of three interests before sending the sex code and ids, then shows a reward
 * or a toast and logs the chosen names.
 */
package com.meltezo.xinwenzhuan.controller.user;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.OverlayHelper;
import com.meltezo.xinwenzhuan.remote.api.UserRemote;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.user.VmPersonalInfo;
import com.meltezo.xinwenzhuan.remote.model.user.VmSetRead;
import com.galriria.base.ListUtil;
import com.galriria.base.StringUtil;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.helper.ViewUtils;
import com.galriria.base.view.RecyclerView;
import com.xubai.taojinhao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 阅读兴趣设置
 */
@Instrumented
public class ReadInterest extends BaseFragment implements View.OnClickListener {

    private TextView submitView;
    private RecyclerView interestList;
    private TextView maleView;
    private TextView femaleView;

    /**
     * Parallel lists of the chosen interests' ids (as strings) and names. bind checks selection
     * against selectedIds, and the submit statistic joins selectedNames.
     */
    private List<String> selectedIds;
    private List<String> selectedNames;
    private List<VmPersonalInfo.Interest> interests;

    /**
     * Set by newInstance; when true, the gender row is shown and submit refuses an empty sex code.
     */
    private boolean genderRequired;
    /**
     * Sex code sent on submit: "0" female, "1" male, or the value the server returned. Empty means
     * none chosen yet.
     */
    private String sex = "";

    public static ReadInterest newInstance(boolean require) {
        ReadInterest readInterest = new ReadInterest();
        readInterest.genderRequired = require;
        return readInterest;
    }

    {
        // Created at construction, so the lists exist before any load or holder bind touches them.
        selectedIds = new ArrayList<>();
        selectedNames = new ArrayList<>();
    }

    @Override
    public int getLayoutId() {
        return R.layout.read_interest;
    }

    @Override
    public void initView() {
        getTitleBar().setTitle(R.string.title_read_interest);

        maleView = (TextView) findView(R.id.male);
        femaleView = (TextView) findView(R.id.female);
        submitView = (TextView) findView(R.id.submit);
        maleView.setOnClickListener(this);
        femaleView.setOnClickListener(this);
        submitView.setOnClickListener(this);
        interestList = (RecyclerView) findView(R.id.interests);
        // The assignment inside the call makes the field and the adapter hold the same list.
        // applyPersonalInfo can then addAll and notify without replacing the adapter.
        interestList.withColumns(4).setAdapter(new RecyclerView.RecyclerAdapter(interests = new ArrayList<>(), new RecyclerView.ViewHolderFactory() {
            @Override
            public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                return new InterestHolder(parent, R.layout.interest__item);
            }
        }));

        if (genderRequired) {
            // The gender views are made visible only when required, and validation checks sex only
            // under the same flag.
            ViewUtils.show(new View[]{findView(R.id.Im), findView(R.id.sex_container)});
        }

        refresh();
    }

    @Override
    public void onLazyLoad() {
    }

    @Override
    public void refresh() {
        loadInterests();
    }

    private void loadInterests() {
        UserRemote.getInstance().getPersonalInfo().subscribe(new ResponseSubscriber<VmPersonalInfo>(lifecycle) {
            @Override
            public void onSuccess(VmPersonalInfo result) {
                applyPersonalInfo(result);
            }
        });
    }

    // 个人资料显示
    private void applyPersonalInfo(VmPersonalInfo info) {
        if (info.isFemale()) {
            // 女
            femaleView.setSelected(true);
        }
        if (info.isMale()) {
            maleView.setSelected(true);
        }

        // Taking the server's value means an already set gender passes validation without a tap.
        sex = info.sex;
        if (ListUtil.isNotEmpty(info.webTypeIdsList)) {
            for (int i = 0; i < info.webTypeIdsList.size(); i++) {
                if (info.webTypeIdsList.get(i).isSelected()) {
                    selectedIds.add(String.valueOf(info.webTypeIdsList.get(i).id));
                    selectedNames.add(info.webTypeIdsList.get(i).name);
                }
            }
        }

        if (info.webTypeIdsList != null) {
            interests.addAll(info.webTypeIdsList);
        }
        interestList.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        CrashTrail.getInstance().onClickEventEnter(v, ReadInterest.class);
        switch (v.getId()) {
            case R.id.female:
                maleView.setSelected(false);
                femaleView.setSelected(true);
                sex = "0";
                break;
            case R.id.male:
                maleView.setSelected(true);
                femaleView.setSelected(false);
                sex = "1";
                break;
            case R.id.submit:
                // 提交兴趣
                if (!validateSelection()) {
                    CrashTrail.getInstance().onClickEventEnd(v, ReadInterest.class);
                    return;
                }
                submitInterests();
                break;
        }
        CrashTrail.getInstance().onClickEventEnd(v, ReadInterest.class);
    }

    private boolean validateSelection() {
        // When gender is required, a missing gender is reported before the interest count is
        // checked. Fewer than three ids fails: with two interests selected, the prompt shows and
        // nothing is sent.
        if (genderRequired && StringUtil.isEmpty(sex)) {
            ToastUtils.showShort("请选择性别");
            return false;
        } else
        // 阅读兴趣必选
        if (ListUtil.size(selectedIds) < 3) {
            ToastUtils.showShort("请至少选择3个类别");
            return false;
        }
        return true;
    }

    private void submitInterests() {
        UserRemote.getInstance().setReadTypes(sex, selectedIds).subscribe(new ResponseSubscriber<VmSetRead>(lifecycle) {
            @Override
            public void onSuccess(VmSetRead result) {
                // A positive addGold shows the reward overlay with that amount; otherwise a plain
                // success toast is shown.
                if (result.addGold > 0) {
                    OverlayHelper.showRewardOverlay(getHostActivity(), result.addGold, true, result.addGold + "金币已入账");
                } else {
                    ToastUtils.showShort("设置成功");
                }
                Map<String, String> statMap = new HashMap<>(1);
                statMap.put("type", "3");
                // Names are joined with & and the trailing & is cut off, so A, B and C give A&B&C.
                StringBuffer buffer = new StringBuffer();
                for (String name : selectedNames) {
                    buffer.append(name).append("&");
                }
                EventLogger.logClickWithParams("个人中心页", buffer.substring(0, buffer.length() - 1), statMap);
            }
        });
    }

    private class InterestHolder extends RecyclerView.RecyclerViewHolder {

        public InterestHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void findViews() {
        }

        @Override
        public void bind(int position) {
            VmPersonalInfo.Interest interest = (VmPersonalInfo.Interest) getItem(position);
            ((TextView) itemView).setText(interest.name);
            // Selection state is recomputed from selectedIds on each bind, so a recycled view
            // shows the state of its current item.
            itemView.setSelected(selectedIds.contains(String.valueOf(interest.id)));
            itemView.setOnClickListener(this);
        }

        @Override
        public void onItemClick(int position, int id) {
            VmPersonalInfo.Interest interest = (VmPersonalInfo.Interest) getItem(position);
            String interestId = String.valueOf(interest.id);
            // Toggles from the view's current state. A selected item has its id and name removed;
            // an unselected one has them added unless the id is already present. The view's state
            // is then flipped.
            if (itemView.isSelected()) {
                selectedIds.remove(interestId);
                selectedNames.remove(interest.name);
            } else if (!selectedIds.contains(interestId)) {
                selectedIds.add(interestId);
                selectedNames.add(interest.name);
            }
            itemView.setSelected(!itemView.isSelected());
        }
    }
}
