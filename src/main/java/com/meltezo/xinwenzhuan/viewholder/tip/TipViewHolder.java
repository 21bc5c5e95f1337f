/*
 * Shows a fixed message in one TextView. The text is given at construction and set on every bind,
 * so each position bound by this holder shows the same string.
 */
package com.meltezo.xinwenzhuan.viewholder.tip;

import android.view.ViewGroup;
import android.widget.TextView;

import com.galriria.base.view.RecyclerView;
import com.xubai.taojinhao.R;

public class TipViewHolder extends RecyclerView.RecyclerViewHolder {

    private TextView tipView;
    private String text;

    public TipViewHolder(String text, ViewGroup parent, int type) {
        super(parent, type);
        this.text = text;
    }

    @Override
    public void findViews() {
        tipView = (TextView) findView(R.id.tip);
    }

    @Override
    public void bind(int position) {
        tipView.setText(text);
    }

}
