/*
 * Base class for feed ad items. After the parent binds the ad image, it attaches one shared click
 * listener to both ad-badge icons on the holder. That listener opens a fixed page in the browser,
 * between CrashTrail enter and end calls so the click is traced. Either icon may be absent from a
 * holder, so each one is null-checked before the listener is set.
 */
package com.meltezo.xinwenzhuan.model.feedad;

import android.net.Uri;
import android.view.View;

import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.meltezo.xinwenzhuan.controller.TabBase;
import com.meltezo.xinwenzhuan.helper.UrlRouter;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;
import com.meltezo.xinwenzhuan.viewholder.feed.FeedRecyclerHolder;

public abstract class AbstractAdFeed extends AdItem {

    /**
     * A single listener instance is shared by every icon this item binds, so binding again only
     * replaces the listener reference on the view and creates nothing new.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CrashTrail.getInstance().onClickEventEnter(v, AbstractAdFeed.class);
            UrlRouter.openInBrowser(Uri.parse("http://yingxiao.baidu.com/"));
            CrashTrail.getInstance().onClickEventEnd(v, AbstractAdFeed.class);
        }
    };

    public AbstractAdFeed(VmAdInfo.ADInfo adInfo, boolean fromPool, int baseGold, boolean enabled, TabBase tab) {
        super(adInfo, fromPool, baseGold, enabled, tab);
    }

    @Override
    protected <V extends FeedRecyclerHolder> void bindAdImage(TabBase tab, V holder, String url, int icon, int iconRight) {
        super.bindAdImage(tab, holder, url, icon, iconRight);
        if (holder.adIcon != null) holder.adIcon.setOnClickListener(clickListener);
        if (holder.adIconRight != null) holder.adIconRight.setOnClickListener(clickListener);
    }
}
