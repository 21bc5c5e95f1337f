/*
 * A feed entry with the fixed type 100000 whose three binding methods do nothing, so it fills no
 * view.
 */
package com.meltezo.xinwenzhuan.model.feedad;

import com.meltezo.xinwenzhuan.controller.TabBase;

/**
 * 信息流占位条目，不绑定任何视图
 */

public class FeedPlaceholderAd extends RewardAdBase {

    @Override
    public int getTypeId() {
        return 100000;
    }

    @Override
    public <V> void onBind(TabBase base, V holder) {

    }

    @Override
    public <V> void onExpose(TabBase base, V holder) {

    }

    @Override
    public <V> void onAction(TabBase base, V holder) {

    }
}
