/*
 * Lets the user pick one of three picture-loading modes, coded 0 for always images, 1 for no
 * images on mobile data and 2 for never images. The chosen int is returned to the opener as the
 * fragment result when the screen is left by the up button or by back.
 */
package com.meltezo.xinwenzhuan.controller;

import android.support.annotation.IdRes;
import android.view.View;
import android.widget.RadioGroup;

import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.galriria.base.controller.BaseFragment;
import com.xubai.taojinhao.R;

/**
 * 图片模式设置界面
 */
public class PictureMode extends BaseFragment implements RadioGroup.OnCheckedChangeListener {

    /**
     * Mode code 0 to 2. Any other value leaves no radio button checked at start, and is returned
     * unchanged if the user picks nothing.
     */
    private int mode;

    public static PictureMode newInstance(int mode) {
        PictureMode pictureMode = new PictureMode();
        pictureMode.mode = mode;
        return pictureMode;
    }

    @Override
    public int getLayoutId() {
        return R.layout.picture_mode;
    }

    @Override
    public void initView() {
        // The up button sets the mode as an Integer result, then closes; the CrashTrail enter and
        // end calls bracket the click.
        getTitleBar().setTitle("图片模式").setUpClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, PictureMode.class);
                PictureMode.this.setResult(Integer.valueOf(mode)).close();
                CrashTrail.getInstance().onClickEventEnd(v, PictureMode.class);
            }
        });
        RadioGroup radioGroup = (RadioGroup) findView(R.id.picture_mode_radiogroup);
        // The listener is attached before radioGroup.check, so the initial check also runs
        // onCheckedChanged and logs a click event for the preselected mode.
        radioGroup.setOnCheckedChangeListener(this);

        switch (mode) {
            case 0:
                radioGroup.check(R.id.picture_mode_always_has);
                break;
            case 1:
                radioGroup.check(R.id.picture_mode_4g_no);
                break;
            case 2:
                radioGroup.check(R.id.picture_mode_always_no);
                break;
        }
    }

    @Override
    public void onLazyLoad() {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Maps radio ids back to mode codes and logs the choice; an unmatched id leaves mode
        // unchanged.
        switch (checkedId) {
            case R.id.picture_mode_always_has:
                mode = 0;
                EventLogger.logClick("图片模式页", "始终有图");
                break;
            case R.id.picture_mode_4g_no:
                mode = 1;
                EventLogger.logClick("图片模式页", "流量无图");
                break;
            case R.id.picture_mode_always_no:
                mode = 2;
                EventLogger.logClick("图片模式页", "始终无图");
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Sets the result before closing and returns true to consume the back press.
        setResult(Integer.valueOf(mode)).close();
        return true;
    }
}
