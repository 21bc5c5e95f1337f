/*
 * Keeps a read counter and two one-time display flags, stored through Pref under the class name.
 * countRead changes only memory, so callers must call save to keep the count, while
 * resetNotification and markRedbagShown save at once.
 */
package com.meltezo.xinwenzhuan.remote.model;

import com.galriria.base.helper.Pref;

/**
 * 阅读列表刷新次数
 */

public class VmReadTimes extends BaseVm implements Pref.Rememberable {
    private boolean isShowNotification;

    /**
     * Starts at -1, so the notification flag is raised on the fifth countRead of a fresh object,
     * when result reaches exactly 4.
     */
    public int result = -1;

    private boolean isShowRedbag;

    public boolean isNotificationShown() {
        return isShowNotification;
    }

    public void resetNotification() {
        isShowNotification = false;
        save();
    }

    public void countRead() {
        result++;

        if (result == 4) {
            isShowNotification = true;
        }
    }

    public boolean isRedbagShown() {
        return isShowRedbag;
    }

    public void markRedbagShown() {
        isShowRedbag = true;
        save();
    }

    public VmReadTimes save() {
        return Pref.save(this);
    }

    @Override
    public String getKey() {
        return getClass().getName();
    }

    public static VmReadTimes getInstance() {
        VmReadTimes readTimes = Pref.load(VmReadTimes.class);

        // A fresh object created here is not saved until save is called.
        return null == readTimes ? new VmReadTimes() : readTimes;
    }
}
