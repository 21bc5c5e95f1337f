/*
 * Models a five-day new-user cash task. The server sends the current day, per-day done flags keyed
 * "1" to "5", a visibility flag and the amount, and getTaskState turns a day number into one of
 * the three STATE_ codes.
 */
package com.meltezo.xinwenzhuan.remote.model;

import com.google.gson.annotations.SerializedName;

public class VmNewUserTaskCashList extends BaseVm {

    @SerializedName("curDays")
    private int curDays;

    /**
     * 正常状态
     */
    public static final int STATE_NORMAL = 273;

    /**
     * 已过期
     */
    public static final int STATE_EXPIRE = 274;

    /**
     * 已完成
     */
    public static final int STATE_FINISH = 275;

    @SerializedName("showTask")
    private boolean showTask;

    /**
     * 提现金额
     */
    @SerializedName("amount")
    private String amount;

    @SerializedName("states")
    private States states;

    public boolean isShowTask() {
        return showTask;
    }

    public int getTaskState(int day) {
        // A done flag wins with STATE_FINISH; otherwise isDayReached chooses between STATE_NORMAL
        // and STATE_EXPIRE. Days outside 1 to 5 get STATE_NORMAL, and days 1 to 5 need states to
        // be non-null.
        switch (day) {
            case 1:
                return states.firstDay ? STATE_FINISH : (isDayReached(day) ? STATE_NORMAL : STATE_EXPIRE);
            case 2:
                return states.secondDay ? STATE_FINISH : (isDayReached(day) ? STATE_NORMAL : STATE_EXPIRE);
            case 3:
                return states.thirdDay ? STATE_FINISH : (isDayReached(day) ? STATE_NORMAL : STATE_EXPIRE);
            case 4:
                return states.fourthDay ? STATE_FINISH : (isDayReached(day) ? STATE_NORMAL : STATE_EXPIRE);
            case 5:
                return states.fifthDay ? STATE_FINISH : (isDayReached(day) ? STATE_NORMAL : STATE_EXPIRE);
            default:
                return STATE_NORMAL;
        }
    }

    private boolean isDayReached(int day) {
        // True when day is not before curDays. With curDays 3, day 2 gives false and so
        // STATE_EXPIRE, while days 3 to 5 give true.
        return day >= curDays;
    }

    public static class States extends BaseVm {
        @SerializedName("1")
        private boolean firstDay;

        @SerializedName("2")
        private boolean secondDay;

        @SerializedName("3")
        private boolean thirdDay;

        @SerializedName("4")
        private boolean fourthDay;

        @SerializedName("5")
        private boolean fifthDay;
    }
}
