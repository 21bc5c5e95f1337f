/*
 * Lists the welfare-centre entries handed over by newInstance and routes each tap to the entry's
 * link. initView sets the title, inflates one row per entry into the container, fills its image,
 * title, description and button text, and attaches a click handler. A tap first offers jumpUrl to
 * UrlRouter. Only when the router returns false is the link opened in the in-app browser with the
 * common parameters appended, and the click is then reported with the entry title.
 */
package com.meltezo.xinwenzhuan.controller;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.ImageLoader;
import com.meltezo.xinwenzhuan.helper.UrlBuilder;
import com.meltezo.xinwenzhuan.helper.UrlRouter;
import com.meltezo.xinwenzhuan.remote.model.VmWallet;
import com.galriria.base.ListUtil;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.helper.ViewUtils;
import com.xubai.taojinhao.R;

import java.util.List;

public class WelfareCenter extends BaseFragment {


    /**
     * Set only by newInstance, not through fragment arguments, and read once in initView.
     */
    private List<VmWallet.VmBoonCenter> boons;

    public static WelfareCenter newInstance(List<VmWallet.VmBoonCenter> boons) {
        WelfareCenter fragment = new WelfareCenter();
        fragment.boons = boons;
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.welfare_center;
    }

    @Override
    public void initView() {
        getTitleBar().setTitle("福利中心");
        LinearLayout container = (LinearLayout) findView(R.id.welfare_center_container);
        // For a null or empty list the page keeps its title and an empty container.
        if (!ListUtil.isNotEmpty(boons)) return;
        for (final VmWallet.VmBoonCenter boonCenter : boons) {
            View item = ViewUtils.inflateInto(R.layout.welfare_center__item, container);
            // This id comes from the com.meltezo.player R class, while the other row ids come from
            // this app's R.
            ImageView image = (ImageView) item.findViewById(com.meltezo.player.R.id.image);
            TextView name = (TextView) item.findViewById(R.id.name);
            TextView desc = (TextView) item.findViewById(R.id.desc);
            TextView button = (TextView) item.findViewById(R.id.button);
            ImageLoader.loadFragmentImage(this, boonCenter.image, image, false);
            name.setText(boonCenter.title);
            desc.setText(boonCenter.desc);
            button.setText(boonCenter.button);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CrashTrail.getInstance().onClickEventEnter(view, WelfareCenter.class);
                    if (!UrlRouter.handleUrl(WelfareCenter.this, boonCenter.jumpUrl, false)) {
                        open(BrowserTXW.ofUrl(UrlBuilder.of(boonCenter.jumpUrl).appendCommonParams().getUrl()));
                    }
                    // The click is reported whether the router or the browser handled the link.
                    EventLogger.clickBuilder("福利中心", "福利中心").putString("title", boonCenter.title).report();
                    CrashTrail.getInstance().onClickEventEnd(view, WelfareCenter.class);
                }
            });
        }

    }


    @Override
    public void onLazyLoad() {

    }


    @Override
    public void refresh() {

    }


}
