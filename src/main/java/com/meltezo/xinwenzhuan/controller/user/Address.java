/*
 * Shows and edits the user's saved postal address. The form has a read-only mode and an editable
 * mode, kept in the boolean isExistingAddress. loadAddress fetches the saved address and
 * showAddress picks the mode: an empty name opens the form editable, otherwise it is filled and
 * locked. The submit button either switches to editable mode or validates all five fields and
 * saves them, and a successful save returns the form to read-only. The area field is filled from
 * an AddressPickerView. The picker is hidden after a choice, when any text field gains focus, or
 * on back press.
 */
package com.meltezo.xinwenzhuan.controller.user;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.meltezo.xinwenzhuan.remote.api.UserRemote;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.user.VmAddress;
import com.galriria.base.StringUtil;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.helper.EditTextUtils;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.helper.ViewUtils;
import com.xubai.taojinhao.R;
import com.ywp.addresspickerlib.AddressPickerView;

@Instrumented
public class Address extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener {

    public static Address newInstance() {
        return new Address();
    }

    @Override
    public int getLayoutId() {
        return R.layout.address;
    }

    private EditText nameInput;
    private EditText phoneInput;
    private TextView areaText;
    private View areaContainer;
    private EditText streetInput;
    private EditText detailInput;
    private TextView submitButton;
    private AddressPickerView addressPicker;

    @Override
    public void initView() {
        getTitleBar().setTitle(R.string.title_address);

        nameInput = (EditText) findView(R.id.name);
        phoneInput = (EditText) findView(R.id.phone);
        areaText = (TextView) findView(R.id.area);
        areaContainer = findView(R.id.area_container);
        areaContainer.setOnClickListener(this);
        streetInput = (EditText) findView(R.id.street);
        detailInput = (EditText) findView(R.id.address_detail);
        submitButton = (TextView) findView(R.id.submit);
        submitButton.setOnClickListener(this);
        addressPicker = (AddressPickerView) findView(R.id.address_picker);


        // Focusing any text field hides the picker through onFocusChange, so the keyboard and the
        // picker are not shown together.
        nameInput.setOnFocusChangeListener(this);
        phoneInput.setOnFocusChangeListener(this);
        streetInput.setOnFocusChangeListener(this);
        detailInput.setOnFocusChangeListener(this);

        setFieldHint(nameInput, "请输入姓名");
        setFieldHint(phoneInput, "请输入手机号/座机号");
        setFieldHint(streetInput, "请输入街道");
        setFieldHint(detailInput, "（小区、乡镇、村）");


        loadAddress();
        // The picker reports region text plus province, city and district codes. Only the text is
        // kept, and it is later sent to saveAddress as the city argument.
        addressPicker.setOnAddressPickerSure(new AddressPickerView.b_2() {
            @Override
            public void a(String address, String provinceCode, String cityCode, String districtCode) {
                areaText.setText(address);
                ViewUtils.hide(addressPicker);
            }
        });

    }

    @Override
    public void onLazyLoad() {

    }

    @Override
    public void refresh() {

    }

    @Override
    public boolean onBackPressed() {
        // Back first closes an open picker and consumes the event by returning true. The base
        // handling runs only when the picker is hidden.
        if (ViewUtils.isVisible(addressPicker)) {
            ViewUtils.hide(addressPicker);
            return true;
        }
        return super.onBackPressed();
    }


    public static void setFieldHint(EditText editText, String hint) {
        // The value 16 is passed with the hint to setStyledHint for every field set up in
        // initView.
        EditTextUtils.setStyledHint(editText, hint, 16);
    }

    /**
     * Called once from initView. The form is usable with empty fields until the response arrives.
     */
    private void loadAddress() {
        UserRemote
                .getInstance()
                .getAddress()
                .subscribe(new ResponseSubscriber(lifecycle) {
                    @Override
                    public void onSuccess(Object t) {
                        VmAddress vo = (VmAddress) t;
                        showAddress(vo);
                    }
                });
    }

    private void showAddress(VmAddress vo) {
        // An empty saved name counts as "no address": the flag is set true and the fields stay
        // blank and enabled. Otherwise the saved values are filled in and locked.
        isExistingAddress = StringUtil.isEmpty(vo.name);
        if (!isExistingAddress) {
            nameInput.setText(vo.name);
            phoneInput.setText(vo.mobile);
            areaText.setText(vo.region);
            streetInput.setText(vo.street);
            detailInput.setText(vo.detail);
        }
        setInputsEnabled(isExistingAddress);
        updateSubmitButton();
    }

    // true while the form is editable: no saved address yet, or edit mode was entered
    private boolean isExistingAddress;


    /**
     * Label follows the mode: 提交 (save) while editable, 编辑 (edit) while read-only.
     */
    private void updateSubmitButton() {
        if (isExistingAddress) {
            submitButton.setText("提交");
        } else {
            submitButton.setText("编辑");
        }
    }

    @Override
    public void onClick(View v) {
        CrashTrail.getInstance().onClickEventEnter(v, Address.class);
        switch (v.getId()) {
            case R.id.area_container:
                // The picker opens only in editable mode. The keyboard is hidden first so it does
                // not cover the picker.
                if (isExistingAddress) {
                    ViewUtils.hideKeyboard(getHostActivity());
                    ViewUtils.show(addressPicker);
                }
                break;
            case R.id.submit:
                // In editable mode the button saves. In read-only mode it only unlocks the form,
                // with no request.
                if (isExistingAddress) {
                    // The values are read raw, without trimming, and the area text is taken from
                    // the TextView set by the picker.
                    saveAddress(
                            nameInput.getEditableText().toString(),
                            phoneInput.getEditableText().toString(),
                            areaText.getText().toString(),
                            streetInput.getEditableText().toString(),
                            detailInput.getEditableText().toString());
                } else {
                    isExistingAddress = true;
                    setInputsEnabled(isExistingAddress);
                    updateSubmitButton();
                }
                break;
            default:
                break;
        }
        CrashTrail.getInstance().onClickEventEnd(v, Address.class);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            ViewUtils.hide(addressPicker);
        }
    }

    private void saveAddress(
            String name,
            String mobile,
            String city,
            String street,
            String detail) {
        // The request goes out only when every field passes. Each failure is reported by a toast
        // inside validateAddress.
        if (validateAddress(name, mobile, city, street, detail)) {
            UserRemote
                    .getInstance()
                    .saveAddress(
                            name,
                            mobile,
                            city,
                            street,
                            detail)
                    .subscribe(new ResponseSubscriber(lifecycle) {
                        @Override
                        public void onSuccess(Object o) {
                            ToastUtils.showShort("地址设置成功");
                            // After a successful save the form returns to read-only with the
                            // values as typed, without reloading from the server.
                            isExistingAddress = false;
                            setInputsEnabled(isExistingAddress);
                            updateSubmitButton();
                        }
                    });
        }
    }

    /**
     * areaText is disabled too, but onClick decides whether to open the picker from the flag, not
     * from this enabled state.
     */
    private void setInputsEnabled(boolean enable) {
        nameInput.setEnabled(enable);
        phoneInput.setEnabled(enable);
        areaText.setEnabled(enable);
        streetInput.setEnabled(enable);
        detailInput.setEnabled(enable);
    }

    /**
     * Fields are checked in the order name, phone, area, street, detail. The first empty one shows
     * its toast and returns false, so each attempt shows one message at most.
     */
    private boolean validateAddress(String name, String mobile, String city, String street, String detail) {
        if (StringUtil.isEmpty(name)) {
            ToastUtils.showShort("请填写真实姓名");
            return false;
        }

        if (StringUtil.isEmpty(mobile)) {
            ToastUtils.showShort("请填写电话号码");
            return false;
        }

        if (StringUtil.isEmpty(city)) {
            ToastUtils.showShort("请填写地区");
            return false;
        }

        if (StringUtil.isEmpty(street)) {
            ToastUtils.showShort("请填写街道");
            return false;
        }

        if (StringUtil.isEmpty(detail)) {
            ToastUtils.showShort("请填写详细地址");
            return false;
        }

        return true;
    }


}
