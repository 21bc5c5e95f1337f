/*
 * Adds an image-count label to the multi-image news row. After the parent binds the item, the news
 * inside the FeedNewsItem is checked. Only a VmNews.NewsKH carries imgSize, which is shown as the
 * count followed by 图; for example, 5 gives "5图".
 */
package com.meltezo.xinwenzhuan.viewholder.feed;

import android.view.ViewGroup;
import android.widget.TextView;

import com.meltezo.xinwenzhuan.controller.TabBase;
import com.meltezo.xinwenzhuan.model.BaseNews;
import com.meltezo.xinwenzhuan.model.feedad.FeedNewsItem;
import com.meltezo.xinwenzhuan.remote.model.VmNews;
import com.xubai.taojinhao.R;

import java.util.Locale;

public class ImageCountVH extends MultiImageNewsVH {

    private TextView imageCount;

    public ImageCountVH(ViewGroup parent, int layout_id, TabBase tab) {
        super(parent, layout_id, tab);
    }

    @Override
    public void findViews() {
        super.findViews();
        imageCount= (TextView) findView(R.id.images);
    }

    @Override
    public void bind(int position) {
        super.bind(position);

        BaseNews vmNews = ((FeedNewsItem) getItem(position)).getNews();

        if (vmNews instanceof VmNews.NewsKH) {
            imageCount.setText(String.format(Locale.CHINA,"%d图",((VmNews.NewsKH) vmNews).imgSize));
        } else {
            // Cleared for other news types so that a recycled row never keeps the count of an
            // earlier item.
            imageCount.setText("");
        }
    }
}
