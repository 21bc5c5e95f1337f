/*
 * Builds a looping, auto-scrolling image banner for a wallet page from a list of banner configs.
 * setData pads the list with copies of its last and first entries, turns every entry into a
 * clickable ImageView kept in bannerImages, and refreshes the inner adapter, which serves those
 * same views to the AutoViewPager. The pager's edge-jump logic relies on this padding, and the
 * page indicator is rebound to the pager after each refresh. Callers start and stop the timer
 * through startAutoScroll and stopAutoScroll.
 */
package com.meltezo.xinwenzhuan.view.walletbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.meltezo.xinwenzhuan.controller.BrowserMaster;
import com.meltezo.xinwenzhuan.controller.BrowserTXW;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.ImageLoader;
import com.meltezo.xinwenzhuan.helper.UrlBuilder;
import com.meltezo.xinwenzhuan.helper.UrlRouter;
import com.meltezo.xinwenzhuan.remote.model.VmWallet;
import com.meltezo.xinwenzhuan.view.OvalViewPagerIndicator;
import com.galriria.base.controller.BaseFragment;
import com.xubai.taojinhao.R;

import java.util.ArrayList;
import java.util.List;

public class WalletNewBannerLayout extends RelativeLayout {

    AutoViewPager bannerPager;
    OvalViewPagerIndicator indicator;
    BannerPagerAdapter pagerAdapter;

    List<ImageView> bannerImages;

    public WalletNewBannerLayout(Context context) {
        this(context, null);
    }

    public WalletNewBannerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WalletNewBannerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    private void initView(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.wallet_new__banner, this);

        bannerImages = new ArrayList<>();

        bannerPager = (AutoViewPager) findViewById(R.id.banner);
        indicator = (OvalViewPagerIndicator) findViewById(R.id.indicator);
        // Each page is shown for 4000 ms before the pager advances.
        bannerPager.setDuration(4000);

        pagerAdapter = new BannerPagerAdapter();
        // The adapter is attached while bannerImages is still empty, so the pager has no pages
        // until setData runs.
        bannerPager.setAdapter(pagerAdapter);
    }

    public void setData(final BaseFragment fragment, List<VmWallet.VmBannerConf> bannerList, SwipeRefreshLayout refreshLayout) {
        if (bannerList == null || bannerList.size() == 0)
            return;

        // Add the last item at the front and the first at the end for seamless looping
        if (bannerList.size() > 1) {
            // The first entry is read before inserting at index 0, since that insert shifts it to
            // index 1; for [A,B,C] the list becomes [C,A,B,C,A], and the list passed in is itself
            // modified.
            VmWallet.VmBannerConf firstBanner = bannerList.get(0);
            bannerList.add(0, bannerList.get(bannerList.size() - 1));
            bannerList.add(firstBanner);
        }

        bannerImages.clear();
        for (final VmWallet.VmBannerConf banner : bannerList) {
            ImageView view = new ImageView(getContext());
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            // Image loading is tied to the given fragment.
            ImageLoader.requestForFragment(fragment, banner.imageUrl).into(view);
            bannerImages.add(view);


            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    CrashTrail.getInstance().onClickEventEnter(view, WalletNewBannerLayout.class);
                    // A banner without a jumpUrl does nothing on click beyond closing the
                    // crash-trail entry.
                    if (banner.jumpUrl == null) {
                        CrashTrail.getInstance().onClickEventEnd(view, WalletNewBannerLayout.class);
                        return;
                    }
                    if (banner.jumpUrl.startsWith("ne://")) {
                        UrlRouter.handleUrl(fragment, banner.jumpUrl, true);
                    } else if (banner.jumpUrl.contains("accept_apprentice")) {
                        fragment.open(BrowserMaster.newInstance());
                    } else {
                        fragment.open(BrowserTXW.ofUrl(UrlBuilder.of(banner.jumpUrl).appendCommonParams().getUrl()));
                    }
                    // Each click that has a jumpUrl is logged with the page label, banner label,
                    // link and banner id.
                    EventLogger.logBannerClick("我的钱包页", "钱包banner", banner.jumpUrl, banner.bannerId);
                    CrashTrail.getInstance().onClickEventEnd(view, WalletNewBannerLayout.class);
                }
            });
        }

        // Pending steps are cancelled before the pages are rebuilt so a timer from the old data
        // does not advance the new pages.
        bannerPager.stopAutoScroll();
        // Because getItemPosition returns POSITION_NONE, this refresh makes the pager drop and
        // recreate every page from the new bannerImages.
        pagerAdapter.notifyDataSetChanged();
        if (pagerAdapter.getCount() > 1) {
            // Starting on index 1 shows the first real banner rather than the padded copy of the
            // last.
            bannerPager.setCurrentItem(1, false);
        }
        bannerPager.setRefreshLayout(refreshLayout);
        indicator.bindViewPager(bannerPager);
    }

    public void stopAutoScroll() {
        if (bannerPager != null)
            bannerPager.stopAutoScroll();
    }

    public void startAutoScroll() {
        // Posting only when isAutoScrolling is false keeps repeated calls from queuing extra
        // steps.
        if (bannerPager != null && !bannerPager.isAutoScrolling()) {
            bannerPager.startAutoScroll();
        }
    }

    private class BannerPagerAdapter extends PagerAdapter {

        @Override
        public int getItemPosition(Object object) {
            return (int) POSITION_NONE;
        }

        @Override
        public int getCount() {
            // The count includes the two padded copies whenever there is more than one banner.
            return bannerImages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Positions past the end wrap around; with five views, position 6 maps to 1.
            if (position >= bannerImages.size()) {
                int realPos = position % bannerImages.size();
                position = realPos;
            }
            // The same ImageView objects are reused each time a page is instantiated, and the view
            // itself is returned as the page object, which isViewFromObject matches by identity.
            final ImageView view = bannerImages.get(position);
            container.addView(view);
            return view;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the view from the container lets the same ImageView be added again when its
            // page is recreated.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
