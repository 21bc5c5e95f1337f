/*
 * A distinct holder class with MultiImageHolder's views and binding; its constructor only forwards
 * its arguments.
 */
package com.meltezo.xinwenzhuan.viewholder.feed;

import android.view.ViewGroup;

import com.meltezo.xinwenzhuan.controller.TabBase;

public class MultiImageVariantHolder extends MultiImageHolder {

    public MultiImageVariantHolder(ViewGroup parent, int layoutId, TabBase tabBase) {
        super(parent, layoutId, tabBase);
    }
    
}
