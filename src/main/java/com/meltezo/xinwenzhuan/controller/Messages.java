/*
 * Shows a three-tab message screen, with a ViewPager of message lists and a TabLayout whose tabs
 * use custom views that can carry a badge. newInstance copies the badge flags into fields before
 * any view exists. initView then builds the titles, finds the views, allocates the page cache and
 * calls setupTabs, which wires the adapter, the tabs and the listeners that keep them in sync. The
 * inner adapter creates page fragments on demand and stores them in the shared pages array.
 * Selecting page 0 or 2 uses that array to reset the comments page at index 1.
 */
package com.meltezo.xinwenzhuan.controller;

import android.os.Build;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.TabLayoutHelper;
import com.galriria.base.controller.BaseFragment;
import com.xubai.taojinhao.R;

@Instrumented
public class Messages extends BaseFragment implements View.OnClickListener {

    /**
     * Drives the offscreen limit, the cache size, the tab loop and the adapter count; positions 0,
     * 1 and 2 follow tabTitles order.
     */
    private static final int PAGE_COUNT = 3;
    private String[] tabTitles;
    /**
     * Filled lazily by createFragment; stays null at an index until the adapter first asks for
     * that page.
     */
    private BaseFragment[] pages;
    MessagesPagerAdapter pagerAdapter;
    private boolean showSystemBadge;
    private boolean showCommentBadge;
    private boolean initialTabFlag;

    TabLayout tabLayout;
    ViewPager viewPager;

    public static Messages newInstance(boolean showSystemBadge, boolean initialTabFlag) {
        return newInstance(showSystemBadge, initialTabFlag, false);
    }

    /**
     * The flags go straight into fields because createTabView reads them later, while setupTabs
     * runs from initView.
     */
    public static Messages newInstance(boolean showSystemBadge, boolean initialTabFlag, boolean showCommentBadge) {
        Messages instance = new Messages();
        instance.showSystemBadge = showSystemBadge;
        instance.initialTabFlag = initialTabFlag;
        instance.showCommentBadge = showCommentBadge;
        instance.setTitleBarVisible(false);
        return instance;
    }

    @Override
    public int getLayoutId() {
        return R.layout.messages;
    }

    @Override
    public void initView() {
        findView(R.id.message_close).setOnClickListener(this);
        tabTitles = new String[]{getString(R.string.message_type_splash), getString(R.string.message_type_comments), getString(R.string.message_type_system)};
        tabLayout = (TabLayout) findView(R.id.message_tab);
        viewPager = (ViewPager) findView(R.id.message_pager);
        // With 3 pages the farthest neighbour is 2 positions away, so a limit of 3 keeps every
        // page attached once it is created.
        viewPager.setOffscreenPageLimit(PAGE_COUNT);
        // Must be allocated before setupTabs sets the adapter, because getItem reads pages during
        // the first layout.
        pages = new BaseFragment[PAGE_COUNT];
        setupTabs();
    }

    private void setupTabs() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            pagerAdapter = new MessagesPagerAdapter(getChildFragmentManager());
        } else {
            pagerAdapter = new MessagesPagerAdapter(getFragmentManager());
        }

        viewPager.setAdapter(pagerAdapter);
        // Tabs are added by hand so each one gets a custom view; loop index i matches tabTitles[i]
        // and adapter position i.
        for (int fragmentPage = 0; fragmentPage < PAGE_COUNT; fragmentPage++) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setCustomView(createTabView(fragmentPage));
            tabLayout.addTab(tab);
        }
        // These two listeners link the widgets both ways: swiping moves the tab indicator, and
        // tapping a tab moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){

            @Override
            public void onPageSelected(int position) {
                // Positions 2 and 0 each log their own label and reset the comments page; position
                // 1 only logs.
                if (position == 2) {
                    EventLogger.logClick("消息列表页", "系统消息");
                    refreshPraisedComments();
                } else if (position == 0) {
                    EventLogger.logClick("消息列表页", "开屏重要消息");
                    refreshPraisedComments();
                } else {
                    EventLogger.logClick("消息列表页", "评论点赞");
                }
            }
        });

        viewPager.setCurrentItem(0);

        TabLayoutHelper.setTabMargins(tabLayout, 18);
    }

    /**
     * Does nothing while page 1 has not been created or is not a PraisedComments.
     */
    private void refreshPraisedComments() {
        BaseFragment fragment = pages[1];
        if (fragment != null && fragment instanceof PraisedComments) {
            ((PraisedComments) fragment).resetComments();
        }
    }

    private View createTabView(int position) {
        TextView view = (TextView) LayoutInflater.from(getHostActivity()).inflate(R.layout.message__tab_view_pointer, null);
        view.setText(tabTitles[position]);
        // && binds tighter than ||, so tab 2 gets the badge when showSystemBadge is set and tab 1
        // when showCommentBadge is set; the two-argument newInstance passes false, so it can badge
        // only tab 2.
        if (showSystemBadge && position == 2 || showCommentBadge && position == 1) {
            view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.c_pointer_emphasis, 0);
        }
        return view;
    }

    @Override
    public void onLazyLoad() {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void onClick(View v) {
        // Click handling sits between the crash-trail enter and end calls, so any new case must go
        // inside the switch.
        CrashTrail.getInstance().onClickEventEnter(v, Messages.class);
        switch (v.getId()) {
            case R.id.message_close:
                close();
                break;
        }
        CrashTrail.getInstance().onClickEventEnd(v, Messages.class);
    }

    private class MessagesPagerAdapter extends FragmentStatePagerAdapter {



        public MessagesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return createFragment(position);
        }

        /**
         * Returns the cached page when present; otherwise position 0 gets a non-system
         * MessagesIndex, 2 a system one, and any other position a PraisedComments, which is also
         * stored in pages.
         */
        private Fragment createFragment(int position) {
            BaseFragment fragment = pages[position];
            if (fragment == null) {
                switch (position) {
                    case 0:
                        fragment = pages[position] = MessagesIndex.newInstance(false);
                        break;
                    case 2:
                        fragment = pages[position] = MessagesIndex.newInstance(true);
                        break;
                    default:
                        fragment = pages[position] = PraisedComments.newInstance();
                        break;
                }
            }
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // An IllegalStateException from the superclass is printed and swallowed instead of
            // propagating out of the pager's teardown.
            try {
                super.destroyItem(container, position, object);
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }
    }
}
