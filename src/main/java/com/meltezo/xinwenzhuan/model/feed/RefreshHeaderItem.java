package com.meltezo.xinwenzhuan.model.feed;

import com.galriria.base.controller.BaseFragment;
import com.xubai.taojinhao.R;

/**
 * The "updated N items" row put at the top of the mini video list after a pull to refresh. It
 * carries no ad; its type 2001 selects the RefreshNumVH holder.
 */
public class RefreshHeaderItem extends BaseAdItem<Object> {

    public static final int TYPE = 2001;

    public RefreshHeaderItem(int position, int index, BaseFragment fragment) {
        super(position, index, fragment);
    }

    @Override
    public int getType() {
        return TYPE;
    }

    @Override
    public String getAdSlotId() {
        return null;
    }

    @Override
    public int getLayout() {
        return R.layout.home_news__item_refresh_num;
    }

    @Override
    public int getStyle() {
        return 0;
    }
}
