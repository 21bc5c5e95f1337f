/*
 * Shows and edits the signed-in user's profile in two tabs: an account tab (shipping address,
 * Alipay and WeChat accounts) and a basic tab (birthday, gender, education, profession, reading
 * interests). initView wires the views and fills the avatar and nickname from owner info the app
 * already holds. Each time the page becomes visible, onShown fetches profile and payment info from
 * the server and overwrites the labels. onClick routes each tap to a tab switch, a picker or a
 * sub-page. Picked values are sent to the server; for birthday and gender, the label changes and a
 * click statistic is logged only after the save succeeds.
 */
package com.meltezo.xinwenzhuan.controller.user;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.bumptech.glide.request.RequestOptions;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.controller.login.BindMobile;
import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.GlideLoader;
import com.meltezo.xinwenzhuan.helper.ImageLoader;
import com.meltezo.xinwenzhuan.helper.SpanBuilder;
import com.meltezo.xinwenzhuan.remote.api.UserRemote;
import com.meltezo.xinwenzhuan.remote.callback.EmptyObserver;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.user.VmPayInfo;
import com.meltezo.xinwenzhuan.remote.model.user.VmPersonalInfo;
import com.meltezo.xinwenzhuan.remote.model.user.VmSetRead;
import com.meltezo.xinwenzhuan.view.transform.CircleTransform;
import com.galriria.base.ActionCallback;
import com.galriria.base.StringUtil;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.controller.ControllerState;
import com.galriria.base.helper.DateTimeUtils;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.helper.ViewUtils;
import com.galriria.base.view.Overlay;
import com.xubai.taojinhao.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Instrumented
public class PersonalCenter extends BaseFragment implements View.OnClickListener {
    private View basicContainer;
    private TextView accountTab;
    private TextView basicTab;
    private View accountContainer;
    private ImageView wechatAvatarView;

    private TextView nicknameView;
    private TextView birthView;
    private TextView educationView;
    private TextView professionView;
    private TextView genderView;
    private TextView addressView;
    private TextView aliInfoView;
    private TextView wxInfoView;
    private LinearLayout likesContainer;
    private TextView sexView;
    private TextView birthdayView;
    private TextView articleView;
    private TextView tenGoldsView;
    private TextView tipsView;

    /**
     * Set only through newInstance; when true, initView switches to the basic tab right after
     * setup.
     */
    private boolean openBasicOnStart;

    /**
     * Gender code picked in the sheet, "0" female or "1" male. saveGender sends a request only
     * while this is non-empty and clears it after a successful save.
     */
    private String selectedGender;
    /**
     * Date picked in the dialog. birthMonth keeps DatePicker's zero-based month and
     * formatBirthDate adds one to it.
     */
    private int birthYear;
    private int birthMonth;
    private int birthDay;
    /**
     * Reused map of statistic parameters, created on first use and cleared before each log. Its
     * type key marks gender saves as 1 and birthday saves as 2.
     */
    Map<String, String> statParams;

    public static PersonalCenter newInstance(boolean openBasic) {
        PersonalCenter personalCenter = new PersonalCenter();
        // The flag is stored on the instance itself, so only initView of this same object reads
        // it.
        personalCenter.openBasicOnStart = openBasic;
        return personalCenter;
    }

    @Override
    public int getLayoutId() {
        return R.layout.personal_center;
    }

    @Override
    public void initView() {
        getTitleBar().setTitle(R.string.title_personal_center);

        ImageView avatarView = (ImageView) findView(R.id.avatar);
        nicknameView = (TextView) findView(R.id.nickname);
        View birthContainer = findView(R.id.birth_container);
        View genderContainer = findView(R.id.gender_container);
        View likesView = findView(R.id.like_container);
        likesContainer = (LinearLayout) findView(R.id.likes);
        birthView = (TextView) findView(R.id.birth);
        genderView = (TextView) findView(R.id.gender);
        addressView = (TextView) findView(R.id.address);
        aliInfoView = (TextView) findView(R.id.aliinfo);
        wxInfoView = (TextView) findView(R.id.wxinfo);
        wechatAvatarView = (ImageView) findView(R.id.avatar2);

        accountContainer = findView(R.id.account_container);
        basicContainer = findView(R.id.basic_container);
        accountTab = (TextView) findView(R.id.account);
        // The account tab starts selected; the basic tab is reached by a tap or through
        // openBasicOnStart.
        accountTab.setSelected(true);
        basicTab = (TextView) findView(R.id.basic);

        educationView = (TextView) findView(R.id.education_text);
        professionView = (TextView) findView(R.id.profession_text);
        sexView = (TextView) findView(R.id.sex);
        birthdayView = (TextView) findView(R.id.birthday);
        articleView = (TextView) findView(R.id.article);
        tenGoldsView = (TextView) findView(R.id.ten_golds);
        tipsView = (TextView) findView(R.id.tips);

        // Recolors a fixed character range of each hint in the theme color: offsets 4 to 5 for the
        // gender and birthday hints and 5 to 6 for the article hint. These offsets must match the
        // layout's texts.
        sexView.setText(SpanBuilder.create(sexView.getText().toString())
                .setForegroundColor(getResources().getColor(R.color.meltezo_color), 4, 5)
                .build());
        birthdayView.setText(SpanBuilder.create(birthdayView.getText().toString())
                .setForegroundColor(getResources().getColor(R.color.meltezo_color), 4, 5)
                .build());
        articleView.setText(SpanBuilder.create(articleView.getText().toString())
                .setForegroundColor(getResources().getColor(R.color.meltezo_color), 5, 6)
                .build());

        View addressContainer = findView(R.id.address_container);
        View aliInfoContainer = findView(R.id.aliinfo_container);
        View wxInfoContainer = findView(R.id.wxinfo_container);

        // Owner info held in the app gives an avatar at once; an empty URL falls back to the
        // bundled default image.
        if (StringUtil.isNotEmpty(App.ownerInfo().getAvatarUrl())) {
            ImageLoader.requestForFragment(PersonalCenter.this, App.ownerInfo().getAvatarUrl())
                    .apply(new RequestOptions().transform(new CircleTransform(360)))
                    .into(avatarView);
        } else {
            GlideLoader.with(this).load(R.mipmap.default_avatar).into(avatarView);
        }

        String nickName = App.ownerInfo().getDisplayName();
        // When the display name equals this fixed default label, the user id is appended to it, so
        // the nickname becomes the label followed by the id digits.
        if ("淘友".equals(nickName)) {
            nickName = nickName + App.userId();
        }
        nicknameView.setText(nickName);

        avatarView.setOnClickListener(this);
        accountTab.setOnClickListener(this);
        basicTab.setOnClickListener(this);
        birthContainer.setOnClickListener(this);
        genderContainer.setOnClickListener(this);
        nicknameView.setOnClickListener(this);
        likesView.setOnClickListener(this);
        addressContainer.setOnClickListener(this);
        aliInfoContainer.setOnClickListener(this);
        wxInfoContainer.setOnClickListener(this);
        findView(R.id.education).setOnClickListener(this);
        findView(R.id.profession).setOnClickListener(this);

        // performClick runs the same onClick branch as a real tap, so tab selection and container
        // visibility match a manual switch. It must come after the listeners are set above.
        if (openBasicOnStart) {
            basicTab.performClick();
        }
    }

    @Override
    public void onLazyLoad() {
    }

    @Override
    public void refresh() {
    }

    @Override
    public void onShown() {
        // Both requests run on every show, not only the first. Edits made in sub-pages such as
        // address or payment accounts therefore appear when the user comes back.
        super.onShown();
        // 页面可见时加载
        loadPersonalInfo();
        loadPayInfo();
    }

    @Override
    public void onClick(View v) {
        // Every path must pair this enter call with onClickEventEnd, which is why the early
        // returns below call it themselves.
        CrashTrail.getInstance().onClickEventEnter(v, PersonalCenter.class);
        switch (v.getId()) {
            case R.id.account:
                accountTab.setSelected(true);
                basicTab.setSelected(false);
                ViewUtils.show(accountContainer);
                ViewUtils.hide(basicContainer);
                break;
            case R.id.basic:
                basicTab.setSelected(true);
                accountTab.setSelected(false);
                ViewUtils.show(basicContainer);
                ViewUtils.hide(accountContainer);
                break;
            case R.id.birth_container:
                // The dialog opens on 1 January 1990, since DatePicker months are zero-based. Its
                // max date is the current time, so no future date can be picked. The chosen date
                // is stored in the fields, formatted and saved.
                final DatePickerDialog dialog = new DatePickerDialog(getHostActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        birthYear = year;
                        birthMonth = month;
                        birthDay = dayOfMonth;

                        String birthday = formatBirthDate();
                        saveBirthDate(birthday);
                    }
                }, 1990, 0, 1);
                dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                dialog.show();
                break;
            case R.id.gender_container:
                // 设置性别
                showGenderSheet();
                break;
            case R.id.like_container:
                // 设置阅读兴趣
                open(ReadInterest.newInstance(false).setResultListener(new ControllerState.ResultListener() {
                    @Override
                    public void onResult(ControllerState.ResultHolder res) {
                        // 刷新用户信息
                        loadPersonalInfo();
                    }
                }));
                break;
            case R.id.education:
                showEducationSheet();
                break;
            case R.id.profession:
                showProfessionSheet();
                break;
            case R.id.address_container:
                // 收货地址设置
                open(Address.newInstance());
                break;
            case R.id.aliinfo_container:
                // 支付宝信息
                if (checkMobileBound()) {
                    CrashTrail.getInstance().onClickEventEnd(v, PersonalCenter.class);
                    return;
                }
                open(AliInfo.newInstance(false, true));
                break;
            case R.id.wxinfo_container:
                // 微信
                if (checkMobileBound()) {
                    CrashTrail.getInstance().onClickEventEnd(v, PersonalCenter.class);
                    return;
                }
                open(WxInfo.newInstance(false, true));
                break;
        }
        CrashTrail.getInstance().onClickEventEnd(v, PersonalCenter.class);
    }

    /**
     * Returns true when the app has no mobile number. In that case it shows a dialog whose
     * positive button opens the mobile binding page, and it logs the dialog's page view and the
     * button tap separately.
     */
    private boolean checkMobileBound() {
        boolean isMobileBlank = StringUtil.isEmpty(App.mobile());
        if (isMobileBlank) {
            Overlay.withMessage("系统检测到您账号未绑定手机号，为维护您的正常权益，请绑定您的手机号").setTitle("温馨提示")
                    .setPositiveText("立即绑定")
                    .onPositive(new ActionCallback() {
                        @Override
                        public void call() {
                            open(BindMobile.newInstance(true, true));
                            // 统计
                            EventLogger.logClick("个人中心弹窗", "立即绑定");
                        }
                    })
                    .show(getHostActivity());
            // 统计
            EventLogger.logPageView("个人中心弹窗");
        }
        return isMobileBlank;
    }

    /**
     * 加载用户信息
     */
    private void loadPersonalInfo() {
        (UserRemote.getInstance().getPersonalInfo())
                .subscribe(new ResponseSubscriber<VmPersonalInfo>(lifecycle) {
                    @Override
                    public void onSuccess(VmPersonalInfo result) {
                        // 性别
                        if (result.isFemale()) {
                            genderView.setText("女");
                        } else if (result.isMale()) {
                            genderView.setText("男");
                        }
                        if (StringUtil.isNotEmpty(result.birth)) {
                            birthView.setText(result.birth);
                        }
                        if (StringUtil.isNotEmpty(result.nickName)) {
                            nicknameView.setText(result.nickName);
                        }
                        if (StringUtil.isNotEmpty(result.education)) {
                            educationView.setText(result.education);
                        }
                        if (StringUtil.isNotEmpty(result.occupation)) {
                            professionView.setText(result.occupation);
                        }
                        // Chips are cleared first because this runs on every show and after the
                        // interest page. The loop stops after three selected interests: with
                        // selected entries at positions 1, 4, 6 and 9, only the first three are
                        // shown.
                        likesContainer.removeAllViews();
                        int count = 0;
                        for (int i = 0; i < result.webTypeIdsList.size() && count < 3; i++) {
                            if (result.webTypeIdsList.get(i).isSelected()) {
                                ((TextView) ViewUtils.inflateInto(R.layout.like_item, likesContainer)).setText(result.webTypeIdsList.get(i).name);
                                count++;
                            }
                        }
                        // The reward amount and its tip are shown only until the reward has been
                        // received. The amount shown is the configured gold multiple times 100.
                        if (result.isRewardReceived()) {
                            ViewUtils.hide(tenGoldsView);
                            ViewUtils.hide(tipsView);
                        } else {
                            tenGoldsView.setText("+" + ConfigHolder.getConf().goldRateMultiple * 100 + "金币");
                            ViewUtils.show(tenGoldsView);
                            ViewUtils.show(tipsView);
                        }
                    }
                });
    }

    /**
     * 加载地址填写状态及支付宝、微信账号信息
     */
    private void loadPayInfo() {
        (UserRemote.getInstance().getPersonalCenter())
                .subscribe(new ResponseSubscriber<VmPayInfo>(lifecycle) {
                    @Override
                    public void onSuccess(VmPayInfo result) {
                        // Every label gets a value in both branches, so a value from an earlier
                        // show is always replaced. When no WeChat nickname exists, the WeChat
                        // avatar is cleared with resource 0.
                        if (result.isFillAddress) {
                            addressView.setText("已填写");
                        } else {
                            addressView.setText("未填写");
                        }
                        if (StringUtil.isNotEmpty(result.aliNickname)) {
                            aliInfoView.setText(result.aliNickname);
                        } else {
                            aliInfoView.setText("未设置");
                        }
                        if (StringUtil.isNotEmpty(result.wechatNickname)) {
                            wxInfoView.setText(result.wechatNickname);
                            // 微信头像
                            ImageLoader.requestForFragment(PersonalCenter.this, result.wechatImage)
                                    .apply(new RequestOptions().transform(new CircleTransform(360)))
                                    .into(wechatAvatarView);
                        } else {
                            wxInfoView.setText("未绑定");
                            wechatAvatarView.setImageResource(0);
                        }
                    }
                });
    }


    /**
     * 格式化出生日期，不足两位补0
     *
     * @return 用-连起来的时间的日期
     */
    private String formatBirthDate() {
        // Builds year-month-day, shifting the zero-based month by one and padding month and day to
        // two digits. For example, year 1990, month 0, day 5 gives 1990-01-05.
        final StringBuilder builder = new StringBuilder();
        builder.append(this.birthYear);
        builder.append("-");
        builder.append(DateTimeUtils.padTwoDigits(this.birthMonth + 1));
        builder.append("-");
        builder.append(DateTimeUtils.padTwoDigits(this.birthDay));
        return builder.toString();
    }

    /**
     * 保存出生日期
     *
     * @param birthDate 传给服务器的日期
     */
    private void saveBirthDate(final String birthDate) {
        // 保存生日
        UserRemote.getInstance().setBirthday(birthDate)
                .subscribe(new ResponseSubscriber<VmSetRead>(lifecycle) {
                    @Override
                    public void onSuccess(VmSetRead data) {
                        ToastUtils.showShort("生日设置成功");
                        // The label changes only after the server accepts the date, so a failed
                        // save leaves the previous birthday shown.
                        birthView.setText(birthDate);
                        if (statParams == null) {
                            statParams = new HashMap<>(1);
                        } else {
                            statParams.clear();
                        }
                        // Type 2 marks a birthday edit, and the date itself is sent as the click
                        // label.
                        statParams.put("type", "2");
                        EventLogger.logClickWithParams("个人中心页", birthDate, statParams);
                    }
                });
    }

    /**
     * 显示选择性别弹窗
     */
    private void showGenderSheet() {
        // Position 0 maps to code 0 (female) and position 1 to code 1 (male), the same codes
        // ReadInterest sends. Any other position does nothing.
        ArrayList<String> items = new ArrayList<>(3);
        items.add(App.instance().getString(R.string.female));
        items.add(App.instance().getString(R.string.male));
        Overlay.sheet(items, new Overlay.Sheet.SheetListener() {

            @Override
            public void onSelect(int position) {
                switch (position) {
                    case 0:
                        selectedGender = "0";
                        saveGender("0");
                        break;
                    case 1:
                        selectedGender = "1";
                        saveGender("1");
                        break;
                }
            }
        }).show(getHostActivity());
    }

    /**
     * 显示学历选择弹窗
     */
    private void showEducationSheet() {
        final List<String> items = Arrays.asList(getResources().getStringArray(R.array.education));
        Overlay.sheet(items, new Overlay.Sheet.SheetListener() {
            @Override
            public void onSelect(int position) {
                // The label is set before saving because saveEducationProfession reads both
                // current labels to build the request.
                educationView.setText(items.get(position));
                saveEducationProfession();
            }
        }).show(getHostActivity());
    }

    /**
     * 显示职业选择弹窗
     */
    private void showProfessionSheet() {
        final List<String> items = Arrays.asList(getResources().getStringArray(R.array.profession));
        Overlay.sheet(items, new Overlay.Sheet.SheetListener() {
            @Override
            public void onSelect(int position) {
                professionView.setText(items.get(position));
                saveEducationProfession();
            }
        }).show(getHostActivity());
    }

    /**
     * 保存学历、职业设置
     */
    private void saveEducationProfession() {
        // Both fields are sent on every change, profession first and education second, so saving
        // one does not blank the other. A label still showing the placeholder prompt is sent as an
        // empty string.
        String professionText = professionView.getText().toString();
        String professionSendText = "请选择".equals(professionText) ? "" : professionText;
        String educationText = educationView.getText().toString();
        String educationSendText = "请选择".equals(educationText) ? "" : educationText;
        UserRemote.getInstance().setEducationOccupation(professionSendText, educationSendText).subscribe(new EmptyObserver());
    }

    /**
     * 保存性别设置
     */
    private void saveGender(final String gender) {
        // Returns early when no gender was picked in the sheet. The value is cleared after
        // success, so a later call cannot reuse it.
        if (StringUtil.isEmpty(selectedGender)) {
            return;
        }
        // 设置性别
        UserRemote.getInstance().setSex(gender)
                .subscribe(new ResponseSubscriber<VmSetRead>(lifecycle) {
                    @Override
                    public void onSuccess(VmSetRead read) {
                        ToastUtils.showShort("性别设置成功");
                        if ("0".equals(gender)) {
                            genderView.setText("女");
                        } else {
                            if ("1".equals(gender)) {
                                genderView.setText("男");
                            }
                        }
                        selectedGender = "";
                        if (statParams == null) {
                            statParams = new HashMap<>(1);
                        } else {
                            statParams.clear();
                        }
                        // Type 1 marks a gender edit, with the label text just set sent as the
                        // click label.
                        statParams.put("type", "1");
                        EventLogger.logClickWithParams("个人中心页", genderView.getText().toString(), statParams);
                    }
                });
    }
}
