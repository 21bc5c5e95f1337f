/*
 * Hosts two tabbed child pages under one title and switches the content area between them as tabs
 * are selected. initView builds the tabs, each tagged with its index, and shows the first child
 * directly. After that, TabSelectedListener maps a selected tab's tag to showFragment.
 * createFragment builds each child on first request, caches it in the fragments array and counts
 * creations in createdCount. The second tab carries a pointer image that setPointerVisible toggles
 * and that selecting that tab hides.
 */
package com.meltezo.xinwenzhuan.controller.ad;

import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.helper.ViewUtils;
import com.xubai.taojinhao.R;

public class ADCpa extends BaseFragment {


    private static final String[] tabTitles = {"应用", "额外奖励"};
    private static final int[] tabTags = {0, 1};
    TabLayout tabLayout;
    /**
     * Number of child pages built so far; it only grows, from 0 up to 2.
     */
    int createdCount;
    /**
     * Set only when the tab view for index 1 is created, so it stays null until setupTabs runs.
     */
    ImageView pointerImage;
    private BaseFragment[] fragments;

    public static ADCpa newInstance() {
        return new ADCpa();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ad_midong;
    }

    @Override
    public void initView() {
        getTitleBar().setTitle("推荐应用");
        tabLayout = findView(R.id.task_tab);
        fragments = new BaseFragment[2];
        setupTabs();
        // Shows the first child explicitly, so it appears whatever the listener reports for the
        // initial selection.
        showFragment(0);
        EventLogger.logPageView("试用应用页");
    }

    private void setupTabs() {
        for (int i = 0; i < 2; i++) {
            tabLayout.addTab(tabLayout.newTab().setCustomView(createTabView(i)).setTag(tabTags[i]));
        }
        tabLayout.addOnTabSelectedListener(new TabSelectedListener());
        tabLayout.getTabAt(0).select();
    }

    private class TabSelectedListener implements TabLayout.OnTabSelectedListener {

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Tags were set from tabTags in setupTabs, so the tag equals the tab's position and
            // indexes the fragments array.
            int index = (int) tab.getTag();
            showFragment(index);

            if (index == 0) {
                EventLogger.logClick("试用应用页", "下载");
            } else {
                setPointerVisible(false);
                EventLogger.logClick("试用应用页", "唤醒");
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    }

    private View createTabView(int index) {
        View view;
        if (index == 1) { // add pointer for tab-wake
            view = ViewUtils.inflate(R.layout.ad_cpa_tab_pointer, tabLayout);
            TextView text = (TextView) view.findViewById(R.id.ad_cpa_tab_text);
            pointerImage = (ImageView) view.findViewById(R.id.ad_cpa_tab_pointer);
            text.setText(tabTitles[index]);
        } else {
            TextView tv = (TextView) LayoutInflater.from(getHostActivity()).inflate(R.layout.ad_cpa_tab, null);
            tv.setText(tabTitles[index]);
            view = tv;
        }
        return view;
    }

    public void setPointerVisible(boolean visible) {
        if (pointerImage != null) {
            pointerImage.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onLazyLoad() {
    }

    @Override
    public void refresh() {

    }

    /**
     * Needs initView to have run and an index of 0 or 1; the selection then goes through
     * TabSelectedListener like a tap.
     */
    public void selectTab(int index) {
        tabLayout.getTabAt(index).select();
    }

    private void showFragment(int tag) {
        // The third argument is true only while exactly one child has been created: the first
        // shown child gets true, and once the second child is built every call passes false.
        showFragment(createFragment(tag), R.id.fl_content, createdCount == 1);
    }

    private BaseFragment createFragment(int tab) {
        // Cached children are reused, so each tab's page is built at most once per instance.
        BaseFragment fragment = fragments[tab];

        if (fragment == null) {
            createdCount++;
            switch (tab) {
                case 0:
                    fragment = fragments[0] = ADCpaDownload.newInstance(this).initArguments();
                    break;
                case 1:
                    fragment = fragments[1] = ADCpaWake.newInstance(this).initArguments();
                    break;
                default:
                    fragment = fragments[0] = ADCpaDownload.newInstance(this).initArguments();
                    break;
            }
        }
        return fragment;
    }
}
