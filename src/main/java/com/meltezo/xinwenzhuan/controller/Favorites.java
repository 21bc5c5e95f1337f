/*
 * Hosts two tabs, articles and videos, each a fragment page in a ViewPager linked to a TabLayout.
 * initView fixes the titles and a two-slot fragment cache, then setupTabs wires the adapter and
 * the listeners that join tabs and pager. The adapter builds each page lazily and keeps it in the
 * cache, so asking for a position again returns the same instance.
 */
package com.meltezo.xinwenzhuan.controller;

import android.os.Build;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.galriria.base.controller.BaseFragment;
import com.xubai.taojinhao.R;

public class Favorites extends BaseFragment {

    public static Favorites newInstance() {
        return new Favorites();
    }

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private String[] titles;
    private FavoritesPagerAdapter pagerAdapter;
    private BaseFragment[] fragments;

    @Override
    public int getLayoutId() {
        return R.layout.favorites;
    }

    @Override
    public void initView() {
        getTitleBar().setTitle(R.string.title_favorites);

        titles = new String[]{"文章", "视频"};
        tabLayout = (TabLayout) findView(R.id.favorite_tab);
        viewPager = (ViewPager) findView(R.id.favorite_pager);
        // Size 2 must match getCount and the titles array, because the adapter indexes this array
        // directly by page position.
        fragments = new BaseFragment[2];
        setupTabs();
    }

    @Override
    public void onLazyLoad() {

    }

    @Override
    public void refresh() {

    }

    private void setupTabs() {
        // From API 17 on, the pages go to this fragment's child manager. Below that, they go to
        // the fragment manager returned by getFragmentManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            pagerAdapter = new FavoritesPagerAdapter(getChildFragmentManager());
        else
            pagerAdapter = new FavoritesPagerAdapter(getFragmentManager());

        viewPager.setAdapter(pagerAdapter);
        for (int i = 0; i < 2; i++)
            tabLayout.addTab(tabLayout.newTab().setText(titles[i]));
        // These two listeners keep tabs and pager in step both ways: swiping selects the tab, and
        // tapping a tab turns the page.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            }
        });
    }

    private class FavoritesPagerAdapter extends FragmentStatePagerAdapter {
        FavoritesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return createFragment(position);
        }

        /**
         * Checks the cache first and creates a page only when its slot is empty. Positions other
         * than 1 get the article list. Example: the first request for position 1 creates
         * FavoriteVideos and stores it in fragments[1], and later requests return that same
         * object.
         */
        private Fragment createFragment(int position) {
            BaseFragment f = fragments[position];
            if (f == null) {
                switch (position) {
                    case 0:
                        f = fragments[position] = FavoriteArticles.newInstance();
                        break;
                    case 1:
                        f = fragments[position] = FavoriteVideos.newInstance();
                        break;
                    default:
                        f = fragments[position] = FavoriteArticles.newInstance();
                        break;
                }
            }
            return f;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // An IllegalStateException from the base removal is printed and swallowed instead of
            // propagating.
            try {
                super.destroyItem(container, position, object);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
