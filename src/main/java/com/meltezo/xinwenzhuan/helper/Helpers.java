/*
 * Gathers two small static helpers: a random picker over a fixed list of Chinese news titles, and
 * builders for per-user preference key strings.
 */
package com.meltezo.xinwenzhuan.helper;

import com.meltezo.xinwenzhuan.application.App;

import java.util.Random;

public class Helpers {

    public static class RandomTitles {

        static Random random = new Random();
        /**
         * There are 19 entries; adding or removing titles changes the range nextTitle draws from
         * without any other edit.
         */
        static String[] titles = new String[]{
                "看看新闻", "此刻", "那些事",
                "探索新闻", "天下事", "急报",
                "这有意思", "新闻评", "商报",
                "晚报", "最前线", "新视野",
                "新传媒", "爆料", "再好点",
                "趣味事", "杂谈", "周刊",
                "天马行空"
        };

        /**
         * random.nextInt(19) yields an index from 0 to 18, so each title is equally likely and a
         * repeat on the next call is possible.
         */
        public static String nextTitle() {
            return titles[random.nextInt(titles.length)];
        }
    }

    /**
     * Every key appends App.userId() at call time, so flags are stored separately per user and
     * must be rebuilt after the user changes rather than cached. Separators vary: lastGoldKey
     * gives "lastGoldInt_123" for user "123", while taskRemindClickedKey gives
     * "taskRemindClickedDay123". A renamed prefix orphans any values already stored.
     */
    public static class PrefKeys {

        public static final String readTaskDontTipKey(){
            return "DAY_OF_READ_TASK_DONT_TIP" + App.userId();
        }

        public static String apprenticeOpenKey(){
            return "HAS_OPEN_APPRENTICE_" + App.userId();
        }

        public static String locatedKey(){
            return "HAS_LOCATED_" + App.userId();
        }

        public static String bubbleClickKey(){
            return "HAS_CLICK_BUBBLE_" + App.userId();
        }

        public static String taskRemindClickedKey(){
            return "taskRemindClickedDay" + App.userId();
        }

        public static String newUserRemindTaskKey(){
            return "newUserRemindTaskClickedDay" + App.userId();
        }

        public static String newUserReadTaskKey(){
            return "newUserReadTaskClickedDay" + App.userId();
        }

        public static String newUserReadGoldKey(){
            return "newUserReadGoldClickedDay" + App.userId();
        }

        public static String resetMobileTimeKey(){
            return "TimeOfResetMobile" + App.userId();
        }

        public static String lastGoldKey(){
            return "lastGoldInt_" + App.userId();
        }

        public static String lastCashKey(){
            return "lastCashInt_" + App.userId();
        }

        public static String withdrawOverlayKey(){
            return "showWithdrawOverlay_" +  App.userId();
        }
    }
}
