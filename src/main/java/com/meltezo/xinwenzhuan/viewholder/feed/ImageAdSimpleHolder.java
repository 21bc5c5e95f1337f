/*
 * Adds nothing to ImageAdViewHolder; the constructor only forwards its arguments, giving a
 * separate holder type.
 */
package com.meltezo.xinwenzhuan.viewholder.feed;

import android.view.ViewGroup;

import com.meltezo.xinwenzhuan.controller.TabBase;

public class ImageAdSimpleHolder extends ImageAdViewHolder {
    public ImageAdSimpleHolder(ViewGroup parent, int layoutId, TabBase tabBase) {
        super(parent, layoutId, tabBase);
    }
}
