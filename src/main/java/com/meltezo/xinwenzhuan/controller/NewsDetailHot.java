/*
 * Variant of NewsDetail2 for hot articles. A factory fills the inherited url, article, source and
 * channel fields and prepares the detail before any view exists. initView then swaps the comment
 * and more buttons for a share button whose target is chosen from config.
 */
package com.meltezo.xinwenzhuan.controller;

import android.view.View;

import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.helper.NewsFeedCache2;
import com.meltezo.xinwenzhuan.helper.UrlBuilder;
import com.meltezo.xinwenzhuan.model.UserInfo;
import com.meltezo.xinwenzhuan.remote.model.VmNews;
import com.galriria.base.StringUtil;
import com.galriria.base.helper.ViewUtils;
import com.xubai.taojinhao.R;

public class NewsDetailHot extends NewsDetail2 {
    public static NewsDetailHot create(UserInfo bean, String fromPage, String typeId) {
        NewsDetailHot detail = new NewsDetailHot();
        detail.setTypeId(typeId);
        // For a NewsKH item, the detail link gains cuid, type id, origin, source key, text size,
        // version and a recommend flag; any other item keeps its own url unchanged.
        if (bean instanceof VmNews.NewsKH) {
            detail.url = UrlBuilder.of(((VmNews.NewsKH) bean).getDetailUrl())
                    .appendCuid()
                    .appendParam("typeId", typeId)
                    .appendParam("origin", "feed")
                    .appendParam("source", NewsFeedCache2.getTypeKey(bean))
                    .appendParam("textSize", String.valueOf(App.textSizeParams()))
                    .appendVersion()
                    .appendParam("recommend", "1")
                    .getUrl();
        } else {
            detail.url = bean.getUrl();
        }
        detail.newsInfo = bean;
        detail.sourceExtra = fromPage;
        detail.channelId = typeId;
        // The detail is prepared in the factory, before the view is created.
        detail.prepareDetail();
        return detail;
    }

    @Override
    public int getLayoutId() {
        return R.layout.news_detail_hot;
    }

    @Override
    public void initView() {
        super.initView();
        // The buttons hidden and shown here are fields set up by super.initView, which must run
        // first.
        ViewUtils.hide(commentButton);
        ViewUtils.hide(moreButton);
        ViewUtils.show(shareButton);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, NewsDetailHot.class);
                // The share type is read from config on each tap: "wechat" and "wechat_moment"
                // share directly, and any other value opens the share overlay.
                String type = ConfigHolder.getConf().hotArticleShareType;
                if (StringUtil.isEqual("wechat", type)) {
                    shareWechat();
                } else if (StringUtil.isEqual("wechat_moment", type)) {
                    shareWechatMoment();
                } else {
                    showShareOverlay();
                }
                CrashTrail.getInstance().onClickEventEnd(v, NewsDetailHot.class);
            }
        });
    }
}
