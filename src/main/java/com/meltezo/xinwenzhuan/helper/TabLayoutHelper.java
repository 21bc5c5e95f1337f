/*
 * Sets the spacing between a TabLayout's tabs by reaching its private tab strip through
 * reflection. Each tab then gets zero padding and an equal-weight layout with the given margin on
 * both sides.
 */
package com.meltezo.xinwenzhuan.helper;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.LinearLayout;

import com.galriria.base.helper.ViewUtils;

import java.lang.reflect.Field;

public class TabLayoutHelper {

    public static void setTabMargins(TabLayout tabWidget, int marginDp) {

        try {

            // The field is looked up on the runtime class only, so on a subclass, or if the field
            // is absent, the lookup throws into the catch and the tabs stay unchanged.
            Field field = tabWidget.getClass().getDeclaredField("mTabStrip");
            field.setAccessible(true);

            LinearLayout mTabStrip = (LinearLayout) field.get(tabWidget);

            for (int i = 0; i < mTabStrip.getChildCount(); i++) {

                View tabView = mTabStrip.getChildAt(i);

                // set padding to 0
                tabView.setPadding(0, 0, 0, 0);

                // setting custom margin between tabs
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                // The margin is applied to both sides of every tab, so 4 dp gives 8 dp between two
                // neighbouring tabs.
                layoutParams.leftMargin = ViewUtils.dpToPx(marginDp);
                layoutParams.rightMargin = ViewUtils.dpToPx(marginDp);
                tabView.setLayoutParams(layoutParams);
                tabView.invalidate();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
