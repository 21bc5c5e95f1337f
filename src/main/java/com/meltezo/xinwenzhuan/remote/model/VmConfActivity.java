package com.meltezo.xinwenzhuan.remote.model;

import com.galriria.base.helper.Pref;

/**
 * Activity config, stored through Pref under the class name.
 */
public class VmConfActivity extends BaseVm implements Pref.Rememberable {
    public String taskMaEnterText;  // 收徒入口文案: "标题,描述"

    @Override
    public String getKey() {
        return getClass().getName();
    }

    /**
     * The stored config, or an empty one when nothing is stored.
     */
    public static VmConfActivity get() {
        VmConfActivity conf = Pref.load(VmConfActivity.class);
        return conf == null ? new VmConfActivity() : conf;
    }
}
