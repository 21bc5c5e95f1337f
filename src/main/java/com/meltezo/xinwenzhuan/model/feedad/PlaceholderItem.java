/*
 * Empty feed row that only reserves a slot, reporting the position it was created with as its type
 * id and binding nothing.
 */
package com.meltezo.xinwenzhuan.model.feedad;

import com.meltezo.xinwenzhuan.controller.TabBase;

/** 占位的元素 **/
public class PlaceholderItem extends RewardAdBase {

    public int position;

    public PlaceholderItem(int position) {
        this.position = position;
    }

    @Override public int getTypeId() {
        // Returns the stored position as the type id.
        return position;
    }

    /**
     * These bind hooks do nothing, so the holder is left as it was.
     */
    @Override public <V> void onBind(TabBase tabBase, V holder) {

    }

    @Override public <V> void onExpose(TabBase tabBase, V holder) {

    }

    @Override public <V> void onAction(TabBase tabBase, V holder) {

    }
}
