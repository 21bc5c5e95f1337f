/*
 * Shows a banner telling the user how many items were refreshed. bind draws a new random count on
 * every call, so rebinding the same row can show a different number. The isVideo flag given at
 * creation picks the video wording or the news wording.
 */
package com.meltezo.xinwenzhuan.viewholder.feed;

import android.view.ViewGroup;
import android.widget.TextView;

import com.galriria.base.RandomUtils;
import com.galriria.base.view.RecyclerView;
import com.xubai.taojinhao.R;

public class RefreshNumVH extends RecyclerView.RecyclerViewHolder {

    private TextView refreshNum;
    private boolean isVideo;

    public RefreshNumVH(ViewGroup parent, int layout_id, boolean isVideo) {
        super(parent, layout_id);
        this.isVideo = isVideo;
    }

    @Override
    public void findViews() {
        refreshNum = (TextView) findView(R.id.home_news_item_refresh_num);
    }

    @Override
    public void bind(final int position) {
        String s = "【淘金号】 已为您更新" + RandomUtils.nextInt(10, 12);
        if (isVideo) {        // 视频
            s = s + "条视频";
        } else {            // 资讯
            s = s + "条资讯";
        }
        refreshNum.setText(s);
    }
}
