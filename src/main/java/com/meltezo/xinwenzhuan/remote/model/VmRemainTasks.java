/*
 * Describes remaining tasks, each with a type code, a gold reward and a finished state.
 */
package com.meltezo.xinwenzhuan.remote.model;

public class VmRemainTasks extends BaseVm {

    public static class RemainTask extends BaseVm {

        public static final int TYPE_INNER = 1;
        public static final int TYPE_OUTER = 2;
        public static final int TYPE_HOT_SEARCH = 3;
        public static final int TYPE_DIANDIANZHUAN = 4;
        public static final int TYPE_MELTEZO_CPA = 5;
        public static final int TYPE_MIDONG_CPA = 6;
        public static final int TYPE_MINIPROGRAM = 7;
        public static final int TYPE_PC_EGG = 8;
        public static final int TYPE_XIANWAN = 9;
        public static final int TYPE_YIQINIU = 10;

        public static final int STATE_UNFINISHED = 0;
        public static final int STATE_FINISHED = 1;

        public String taskId; // 任务id
        public int type;
        public String title;
        public String desc;
        public String jump;
        public String extra;// 扩展信息
        public int gold;
        /**
         * Keeps the unfinished value 0 when the data omits state.
         */
        public int state = STATE_UNFINISHED;

        public boolean isFinished() {
            return STATE_FINISHED == state;
        }

        public String getGoldLabel() {
            // For gold 30 this gives "+30金币".
            return "+" + gold + "金币";
        }

        public boolean isExternalTask() {
            // Only types 1 and 2 qualify; every other type code returns false.
            return TYPE_INNER == type || TYPE_OUTER == type;
        }
    }
}
