/*
 * Holds today's step count and unreported in-app time, persisted with Pref under the class name.
 * None of the mutators save, so callers call save after changing it.
 */
package com.meltezo.xinwenzhuan.model;

import com.meltezo.xinwenzhuan.remote.model.BaseVm;
import com.galriria.base.helper.DateTimeUtils;
import com.galriria.base.helper.Pref;

public class WalkInfo extends BaseVm implements Pref.Rememberable {
    private long stayInAppTime;
    private int stepNum;
    private int dayOfYear;

    public WalkInfo addStayInAppTime(long stayInAppTime) {
        this.stayInAppTime += stayInAppTime;
        return this;
    }

    public int popStayInAppSeconds() {
        // Whole seconds only: 2500 ms returns 2, and the leftover 500 ms is dropped with the
        // reset.
        int s = (int) (stayInAppTime / 1000);
        stayInAppTime = 0;
        return s;
    }

    public void setStepNum(int stepNum) {
        this.stepNum = stepNum;
    }

    public int getStepNum() {
        return stepNum;
    }

    public WalkInfo resetIfNewDay() {
        int day = DateTimeUtils.create().getDayOfYear();
        // Any difference from the stored day of year zeroes steps and time; like the setters, this
        // does not save.
        if (day != dayOfYear) {
            dayOfYear = day;
            stepNum = 0;
            stayInAppTime = 0;
        }
        return this;
    }


    public static WalkInfo load() {
        WalkInfo walkInfo = Pref.load(WalkInfo.class);
        return walkInfo == null ? new WalkInfo() : walkInfo;
    }

    public WalkInfo save() {
        return Pref.save(this);
    }

    @Override
    public String getKey() {
        return getClass().getName();
    }


}
