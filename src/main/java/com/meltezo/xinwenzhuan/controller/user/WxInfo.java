/*
 * Shows the user's WeChat binding and collects a real name and ID card number, with three server
 * flows. initView registers the fragment for WeChat responses and loads the current binding into
 * the views. Tapping the container first checks the account with the server and then starts WeChat
 * authorisation. onResp turns an authorisation code into an access token, then user info, then a
 * saved account, and redraws the binding. The submit button sends the name and ID card through
 * submitInfo, and the handler registration is undone in onDestroy.
 */
package com.meltezo.xinwenzhuan.controller.user;

import io.reactivex.functions.Function;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.lib_http.ApiError;
import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.meltezo.xinwenzhuan.helper.Colors;
import com.meltezo.xinwenzhuan.helper.ImageLoader;
import com.meltezo.xinwenzhuan.helper.AppUtils;
import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.helper.OverlayHelper;
import com.meltezo.xinwenzhuan.helper.SpanBuilder;
import com.meltezo.xinwenzhuan.wechat.MiniProgramLauncher;
import com.meltezo.xinwenzhuan.remote.api.UserRemote;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmOpenId;
import com.meltezo.xinwenzhuan.remote.model.VmResult;
import com.meltezo.xinwenzhuan.remote.model.user.VmWxBind;
import com.meltezo.xinwenzhuan.view.transform.CircleTransform;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.galriria.base.Action;
import com.galriria.base.StringUtil;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.helper.EditTextUtils;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.helper.ViewUtils;
import com.galriria.base.view.Overlay;
import com.xubai.taojinhao.R;
import com.xubai.taojinhao.wxapi.WXEntryActivity;

/**
 * Class note: 我的微信资料
 *
 */
@Instrumented
public class WxInfo extends BaseFragment implements View.OnClickListener, IWXAPIEventHandler {

    /**
     * Set only through newInstance; when true, submit skips isInputValid, but submitInfo still
     * shows a toast for an empty field instead of closing the fragment.
     */
    private boolean skipInputCheck; // 是否跳过输入校验
    /**
     * Read once in initView to hide or show the name and ID container.
     */
    private boolean hideIdentityFields; // 是否隐藏身份证字段
    private ImageView avatarView;
    private TextView nicknameView;
    private TextView submitView;
    private TextView changeView;
    private EditText idCardInput;
    private EditText nameInput;
    /**
     * WeChat nickname and avatar URL held between the second flatMap step and the final subscriber
     * of the onResp chain, because the save call's result is not used to rebuild them; both are
     * reset to empty only after a successful save.
     */
    String pendingNickname = "";
    String pendingAvatarUrl = "";

    /**
     * Sets the flags on the instance before it is attached, so initView and onClick see them; a
     * plain constructor leaves both false.
     */
    public static WxInfo newInstance(boolean skipInputCheck, boolean hideIdentityFields) {
        WxInfo fragment = new WxInfo();
        fragment.skipInputCheck = skipInputCheck;
        fragment.hideIdentityFields = hideIdentityFields;
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.wxinfo;
    }

    @Override
    public void initView() {
        getTitleBar().setTitle(R.string.title_wxinfo);
        avatarView = (ImageView) findView(R.id.avatar);
        nicknameView = (TextView) findView(R.id.nickname);
        changeView = (TextView) findView(R.id.change);
        submitView = (TextView) findView(R.id.submit);
        submitView.setOnClickListener(this);
        // The container id comes from another package's R class and is matched the same way in
        // onClick; it starts the bind flow.
        findView(com.fifthera.ecmall.R.id.container).setOnClickListener(this);
        idCardInput = (EditText) findView(R.id.id_card);
        nameInput = (EditText) findView(R.id.name);
        EditTextUtils.setStyledHint(nameInput, "请输入真实姓名", 16);
        EditTextUtils.setStyledHint(idCardInput, "将加密处理", 16);

        // Registration lets WXEntryActivity deliver onResp here, and it must be paired with
        // removeEventHandler in onDestroy. loadWxBind runs after the input fields are found,
        // because its callback writes into them.
        WXEntryActivity.addEventHandler(this);
        loadWxBind();

        String tip = "温馨提示：\n" +
                "1、设置微信提现账户需跳转到目前登陆的微信账号进行授权；\n" +
                "2、处理成功后，请关注微信零钱余额明细，查看到账详情；\n" +
                "3、为保证顺利提现，7天内不能更换微信授权账号；\n" +
                "4、我们承诺不会向任何人透露您的个人信息；\n" +
                "5、若您在提现中遇到其他问题，可在”我的页面“帮助与反馈中进行咨询；";
        ((TextView) findView(R.id.tip)).setText(SpanBuilder.create(tip)
                        .setForegroundColor(Colors.COLOR_CORAL, 73, 76)
                        .build()
        );

        // 根据参数决定是否隐藏身份证字段
        View nameIdContainer = findView(R.id.name_id_container);
        // Only visibility changes, so the inputs still exist and can still be read by submit when
        // hidden.
        if (hideIdentityFields) {
            ViewUtils.hide(nameIdContainer);
        } else {
            ViewUtils.show(nameIdContainer);
        }
    }

    @Override
    public void onLazyLoad() {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        WXEntryActivity.removeEventHandler(this);
    }

    @Override
    public void onClick(View view) {
        CrashTrail.getInstance().onClickEventEnter(view, WxInfo.class);
        switch (view.getId()) {
            case com.fifthera.ecmall.R.id.container:
                if (AppUtils.isWeChatInstalled()) {
                    checkWxAccount();
                } else {
                    ToastUtils.showShort("未安装微信");
                }

                break;
            case R.id.submit:
                // 如果跳过检测，直接提交
                if (skipInputCheck) {
                    submitInfo(
                            nameInput.getEditableText().toString(),
                            idCardInput.getEditableText().toString()
                    );
                    break;
                }

                // 普通模式：校验输入
                if (isInputValid()) {
                    String name = nameInput.getEditableText().toString();
                    String idCard = idCardInput.getEditableText().toString();
                    submitInfo(name, idCard);
                } else {
                    close();
                }
                break;
            case R.id.name:
            case R.id.id_card:
                OverlayHelper.showOneButtonWithTitle(this, "温馨提示", "请您进行微信授权后再完善您的个人信息", "知道了", new Action() {
                    @Override
                    public void onAction() {
                    }
                });
                break;
        }
        CrashTrail.getInstance().onClickEventEnd(view, WxInfo.class);
    }

    /**
     * Checks emptiness through StringUtil.isEmpty only, with no format check on the ID number.
     */
    private boolean isInputValid() {
        String name = nameInput.getEditableText().toString();
        String idCard = idCardInput.getEditableText().toString();
        return !StringUtil.isEmpty(name) && !StringUtil.isEmpty(idCard);
    }

    /**
     * Empty name is checked before empty ID, so with both empty only the name toast shows.
     */
    private void submitInfo(String name, String idCard) {
        if (StringUtil.isEmpty(name)) {
            ToastUtils.showShort("请填写真实姓名");
            return;
        }
        if (StringUtil.isEmpty(idCard)) {
            ToastUtils.showShort("请填写身份证号");
            return;
        }

        // The raw subscriber is cast to VmResult in onSuccess; the request is tied to lifecycle so
        // callbacks follow the fragment's life.
        UserRemote.getInstance().saveIdCard(name, idCard).subscribe(new ResponseSubscriber(lifecycle) {
            @Override
            public void onSuccess(Object o) {
                handleResult((VmResult) o);
            }

            public void handleResult(VmResult result) {
                // On success the ID field is locked and set to the submitted value before closing;
                // a false result only shows a toast and keeps the form open.
                if (result.result) {
                    idCardInput.setEnabled(false);
                    idCardInput.setText(idCard);
                    ToastUtils.showShort("微信账号设置成功");
                    WxInfo.this.close();
                } else {
                    ToastUtils.showShort("设置失败, 请先绑定微信");
                }
            }

            @Override
            public void onApiError(ApiError apiError) {
                ToastUtils.showShort(apiError.getErrorMessage());
            }
        });

    }

    /**
     * Asks the server whether WeChat authorisation may start; no onApiError override is given
     * here, so API errors go to ResponseSubscriber's default handling.
     */
    private void checkWxAccount() {
        UserRemote.getInstance().checkOrderAccount(3).subscribe(new ResponseSubscriber(lifecycle) {
            @Override
            public void onSuccess(Object o) {
                handleResult((VmResult) o);
            }

            public void handleResult(VmResult result) {
                // A true result asks WeChat for the binding. Otherwise the message comes from the
                // config's tipWx with a single button.
                if (result.result) {
                    MiniProgramLauncher.getInstance().requestBindAuth();

                } else {
                    // 显示提示弹层
                    Overlay.withMessage(ConfigHolder.getConf().tipWx)
                            .singleButton()
                            .show(WxInfo.this.getHostActivity());
                }
            }
        });
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp == null) {
            return;
        }

        if (baseResp instanceof SendAuth.Resp) {
            SendAuth.Resp resp = (SendAuth.Resp) baseResp;
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    // The state string must match exactly, or an OK authorisation does nothing,
                    // since other flows may send auth responses through the same handler list.
                    if ("com.meltezo.xinwenzhuan.pay".equals(resp.state)) {
                        UserRemote.getInstance().getWeChatAccessToken(resp.code)
                                .flatMap(new Function<VmOpenId, io.reactivex.ObservableSource<VmOpenId>>() {
                                    @Override
                                    public io.reactivex.ObservableSource<VmOpenId> apply(VmOpenId openId) throws Exception {
                                        return UserRemote.getInstance().getWeChatUserInfo(openId.access_token, openId.openid);
                                    }
                                })
                                .flatMap(new Function<VmOpenId, io.reactivex.ObservableSource<Object>>() {
                                    @Override
                                    public io.reactivex.ObservableSource<Object> apply(VmOpenId openId) throws Exception {
                                        pendingNickname = openId.nickname;
                                        pendingAvatarUrl = openId.headimgurl;
                                        return UserRemote.getInstance().saveWeChatAccount(openId.openid, pendingNickname, openId.headimgurl);
                                    }
                                })
                                .subscribe(new ResponseSubscriber<Object>(lifecycle) {
                                    @Override
                                    public void onSuccess(Object o) {
                                        // The UI is redrawn from the stored values; an error
                                        // leaves them set until the next success overwrites them.
                                        updateBindState(pendingNickname, pendingAvatarUrl);
                                        pendingNickname = "";
                                        pendingAvatarUrl = "";
                                    }

                                    @Override
                                    public void onApiError(ApiError apiError) {
                                        ToastUtils.showShort(apiError.getErrorMessage());
                                    }
                                });
                    }
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    ToastUtils.showShort("取消绑定");
                    break;
                default:
                    ToastUtils.showShort("绑定失败");
                    break;
            }
        }

    }

    /**
     * The nickname alone decides the state: non-empty draws the avatar, nickname and "更换" and
     * makes the inputs editable, while empty or null shows the default avatar and "未绑定微信" and
     * locks the inputs.
     */
    private void updateBindState(String nickname, String avatarUrl) {
        if (StringUtil.isNotEmpty(nickname)) {
            ImageLoader.requestAvatarForFragment(this, avatarUrl)
                    .apply(new com.bumptech.glide.request.RequestOptions().transform(new CircleTransform(360)))
                    .into(avatarView);
            nicknameView.setText(nickname);
            changeView.setText("更换");
            nicknameView.setTextColor(Colors.COLOR_DARK_GRAY);
            enableEditing(nameInput);
            enableEditing(idCardInput);

        } else {
            avatarView.setImageResource(R.mipmap.wechat_avatar);
            nicknameView.setTextColor(Colors.COLOR_GRAY);
            nicknameView.setText("未绑定微信");
            changeView.setText("去绑定");
            disableEditing(nameInput);
            disableEditing(idCardInput);
        }
    }

    /**
     * Fetches the saved binding once from initView; the response sets the bind state and prefills
     * name and ID card.
     */
    private void loadWxBind() {
        UserRemote.getInstance().getWeChatAccount().subscribe(new ResponseSubscriber(lifecycle) {
            @Override
            public void onSuccess(Object o) {
                handleBind((VmWxBind) o);
            }

            public void handleBind(VmWxBind vmWxBind) {
                // updateBindState runs before the text is set, so the fields are already locked or
                // unlocked when filled.
                updateBindState(vmWxBind.wechatNickname, vmWxBind.wechatImage);
                nameInput.setText(vmWxBind.name);
                idCardInput.setText(vmWxBind.idCard);
            }

        });
    }


    /**
     * Making the field non-focusable stops typing, but it still receives clicks for the prompt;
     * null is ignored.
     */
    public void disableEditing(EditText editText) {
        if (editText != null) {
            editText.setFocusable(false);
            editText.setFocusableInTouchMode(false);
            editText.setOnClickListener(this);
        }
    }

    /**
     * Removing the listener undoes disableEditing, so a tap on an editable field no longer shows
     * the prompt.
     */
    public void enableEditing(EditText editText) {
        if (editText != null) {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.setOnClickListener(null);
        }
    }
}
