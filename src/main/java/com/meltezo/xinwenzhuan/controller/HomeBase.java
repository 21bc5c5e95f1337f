/*
 * Base for the home child fragments: it keeps a reference to the hosting Home and reloads the
 * shared configuration into conf on initView.
 */
package com.meltezo.xinwenzhuan.controller;

import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.remote.model.VmConf;
import com.galriria.base.controller.BaseFragment;

public abstract class HomeBase extends BaseFragment {
    public Home home;
    protected VmConf conf;

    @Override
    public void initView() {
        conf = ConfigHolder.getConf();
    }
}
