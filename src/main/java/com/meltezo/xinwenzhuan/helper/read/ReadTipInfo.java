/*
 * Persists, through Pref under the class name, how often two reading hints have been shown. Each
 * hint is limited to once per day and seven times in total.
 */
package com.meltezo.xinwenzhuan.helper.read;

import com.meltezo.xinwenzhuan.remote.model.BaseVm;
import com.galriria.base.helper.DateTimeUtils;
import com.galriria.base.helper.Pref;

public class ReadTipInfo extends BaseVm implements Pref.Rememberable {

    private static ReadTipInfo instance;

    public int dayOfYear;  // 记录当天第几天

    public int addGoldTimes; // 新增金币提示次数
    public int addGoldDayOfYear;  // 记录当天第几天

    public int hasReadTimes; // 阅读过的文章提示次数
    public int hasReadDayOfYear;  // 记录当天第几天

    public static ReadTipInfo getInstance() {
        if (instance == null) {
            instance = loadOrCreate();
            // The day is captured once, when the instance is first loaded in this process, and is
            // not refreshed afterwards.
            instance.dayOfYear = DateTimeUtils.create().getDayOfYear();
        }
        return instance;
    }

    private static ReadTipInfo loadOrCreate() {
        ReadTipInfo ev = Pref.load(ReadTipInfo.class);
        if (ev == null) {
            ev = new ReadTipInfo();
        }
        return ev;
    }

    @Override
    public String getKey() {
        return getClass().getName();
    }

    public ReadTipInfo save() {
        return Pref.save(this);
    }

    /**
     * 每天最多提示一次，共7次
     */
    public boolean tryAddGoldTimes() {
        // Example: with 3 earlier hints and the last on day 100, a call on day 101 returns true,
        // records day 101, counts 4 and saves. A second call that same day returns false.
        if (addGoldTimes < 7 && addGoldDayOfYear != dayOfYear) {
            addGoldDayOfYear = dayOfYear;
            addGoldTimes++;
            this.save();
            return true;
        }
        return false;
    }

    /**
     * 每天最多提示一次，共7次
     */
    public boolean tryAddHasReadTimes() {
        // Same rule, with its own counters.
        if (hasReadTimes < 7 && hasReadDayOfYear != dayOfYear) {
            hasReadDayOfYear = dayOfYear;
            hasReadTimes++;
            this.save();
            return true;
        }
        return false;
    }
}
