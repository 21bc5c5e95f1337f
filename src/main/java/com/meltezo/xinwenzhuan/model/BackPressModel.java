/*
 * Keeps a daily count and a "not today" flag, persisted through Pref under the class name, that
 * decide whether the back-press prompt may show. shouldShow hides it while Home.reminderVisible is
 * set. Otherwise it rolls the day over first, then hides the prompt if the user opted out today or
 * times has reached retainTaskTimes. Each mutator saves at once.
 */
package com.meltezo.xinwenzhuan.model;

import com.meltezo.xinwenzhuan.controller.Home;
import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.remote.model.BaseVm;
import com.galriria.base.helper.DateTimeUtils;
import com.galriria.base.helper.Pref;

public class BackPressModel extends BaseVm implements Pref.Rememberable {
    public int times;
    public int day;
    public boolean todayNotShow;

    public BackPressModel() {
    }

    public Pref.Rememberable save() {
        return Pref.save(this);
    }

    @Override
    public String getKey() {
        return getClass().getName();
    }

    public boolean shouldShow() {
        boolean show = true;
        // This branch skips resetIfNewDay, so no rollover or save happens while the reminder is
        // visible.
        if (Home.reminderVisible) {
            show = false;
        } else {
            resetIfNewDay();
            if (todayNotShow) {
                show = false;
            } else if (times >= ConfigHolder.getConf().retainTaskTimes) {
                show = false;
            }
        }
        return show;
    }

    public void incrementTimes() {
        times++;
        save();
    }

    public void setTodayNotShow(boolean todayNotShow) {
        this.todayNotShow = todayNotShow;
        save();
    }

    public void resetIfNewDay() {
        if (day != DateTimeUtils.create().getDayOfYear()) {
            times = 0;
            todayNotShow = false;
            day = DateTimeUtils.create().getDayOfYear();
            save();
        }
    }

    public static BackPressModel load() {
        BackPressModel model = Pref.reload(new BackPressModel());
        return model == null ? new BackPressModel() : model;
    }
}
