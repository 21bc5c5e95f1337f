/*
 * A distinct holder class with LargeImageHolder's views and binding; its constructor only forwards
 * the arguments.
 */
package com.meltezo.xinwenzhuan.viewholder.feed;

import android.view.ViewGroup;

import com.meltezo.xinwenzhuan.controller.TabBase;

public class LargeImageVariantHolder extends LargeImageHolder {

    public LargeImageVariantHolder(ViewGroup parent, int layoutId, TabBase tabBase) {
        super(parent, layoutId, tabBase);
    }
    
}
