/*
 * Holds the ordered bottom tab list for the main screen, built from the current remote config when
 * constructed and on each loadTabs(false) call.
 */
package com.meltezo.xinwenzhuan.model;

import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.remote.model.VmConf;
import com.galriria.base.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部 tab 管理类
 */
public class TabConfig {
    private VmConf conf;

    private List<MainTab> tabs = new ArrayList<>();

    public TabConfig() {
        loadTabs(false);
    }


    public List<MainTab> getTabs() {
        return tabs;
    }

    public int getTabCount() {
        return tabs.size();
    }


    /**
     * 应用远程动态配置过来的底部 tab 文案
     */
    private void applyTabTexts() {
        // Anonymous and restricted users, and configs without bottom tab texts, keep the labels
        // already on the constants; each label is replaced only when its text is non-empty.
        if (App.isAnonymous() || App.isRestrict() || conf.clientTexts == null || conf.clientTexts.bottom_tab_text == null) return;
        VmConf.ClientTexts.BottomTabText text = conf.clientTexts.bottom_tab_text;

        if (StringUtil.isNotEmpty(text.tab_news))
            MainTab.NEWS.withText(text.tab_news);
        if (StringUtil.isNotEmpty(text.tab_ma))
            MainTab.MASTER.withText(text.tab_ma);
        if (StringUtil.isNotEmpty(text.tab_task))
            MainTab.TASK.withText(text.tab_task);
        if (StringUtil.isNotEmpty(text.tab_mine))
            MainTab.ME.withText(text.tab_mine);
    }

    /**
     * 远程配置管理底部 tab
     */
    public synchronized boolean loadTabs(boolean checkTabsInce) {
        conf = ConfigHolder.getConf();
        boolean changed;
        // With the flag set, the config is still reloaded but the tabs stay as they are and false
        // is returned; otherwise the list is rebuilt and true is returned.
        if (checkTabsInce) {
            changed = false;
        } else {
            applyTabTexts();
            // Texts go onto the shared constants before the list is rebuilt; the list always gets
            // these five tabs in this order, whatever the config says.
            tabs.clear();
            tabs.add(MainTab.NEWS);
            tabs.add(MainTab.MINI_VIDEO);
            tabs.add(MainTab.STOCK);
            tabs.add(MainTab.TASK);
            tabs.add(MainTab.ME);
            changed = true;
        }
        return changed;
    }

}
