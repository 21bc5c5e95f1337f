/*
 * Adds nothing to MultiImageHolder; the constructor only forwards its arguments, giving a distinct
 * holder class.
 */
package com.meltezo.xinwenzhuan.viewholder.feed;

import android.view.ViewGroup;

import com.meltezo.xinwenzhuan.controller.TabBase;

public class MultiImageSimpleHolder extends MultiImageHolder {

    public MultiImageSimpleHolder(ViewGroup parent, int layoutId, TabBase tabBase) {
        super(parent, layoutId, tabBase);
    }
}
