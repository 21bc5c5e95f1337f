/*
 * Fallback reward ad with type id 100001 whose bind, expose and action hooks do nothing, leaving
 * only the base-class credit, gift and gold behaviour.
 */
package com.meltezo.xinwenzhuan.model.feedad;

import com.meltezo.xinwenzhuan.controller.TabBase;

public class DefaultRewardAd extends RewardAdBase {

    @Override
    public int getTypeId() {
        return 100001;
    }

    @Override
    public <V> void onBind(TabBase container, V holder) {
    }

    @Override
    public <V> void onExpose(TabBase container, V holder) {

    }

    @Override
    public <V> void onAction(TabBase container, V holder) {

    }

}
