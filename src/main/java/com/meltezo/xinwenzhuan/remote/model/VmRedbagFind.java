/*
 * Parses a list of credit keys and classifies each one by its type and subType codes, with
 * goldType and jumpUrl as extra signals.
 */
package com.meltezo.xinwenzhuan.remote.model;

import com.galriria.base.StringUtil;

import java.util.List;

public class VmRedbagFind extends BaseVm {

    public List<CreditKey> result;

    public static class CreditKey extends BaseVm {

        public static final int TYPE_USER = 0;
        public static final int SUB_TYPE_FIRST_INVITE_PRENTICE = 1;
        public static final int SUB_TYPE_INVITE_PRENTICE = 2;
        /**
         * Has the same value as SUB_TYPE_INVITE_PRENTICE, so checks against either constant match
         * subType 2.
         */
        public static final int SUB_TYPE_INVITE_CODE = 2;

        public static final int SUB_TYPE_NEW_USER_READ = 8;
        public static final int SUB_TYPE_IDENTIFY = 15;
        public static final int SUB_TYPE_WAKE = 16;
        public static final int SUB_TYPE_SPECIAL = 19;
        public static final int SUB_TYPE_BASE = 18;
        public static final int SUB_TYPE_SHITU_CONTRIBUTE = 38;
        public static final int SUB_TYPE_LUCKY = 55;

        public static final int TYPE_TASK = 5;

        public int type;
        public int subType;
        public String desc;
        public String creditKey;
        public String masterName;
        public String masterId;
        public String jumpUrl;
        public String masterAvatarUrl;
        /**
         * transient, so Gson neither reads nor writes it; it is false after parsing.
         */
        public transient boolean hasCost;

        public int goldType;

        public boolean isFirstInviteType() {
            return type == TYPE_USER && (subType == SUB_TYPE_FIRST_INVITE_PRENTICE || subType == 4);
        }

        public boolean isGoldType() {
            return goldType == 1;
        }

        public boolean isMasterInvite() {
            return type == TYPE_USER && subType == 3;
        }

        public boolean isActionable() {
            // A non-empty jumpUrl is enough on its own. Otherwise type 0 needs subType 2 and type
            // 5 needs one of the listed subtypes, so type 5 with subType 18 is actionable and with
            // 3 is not; any other type is not actionable.
            return StringUtil.isNotEmpty(jumpUrl)
                    || (type == TYPE_USER ? SUB_TYPE_INVITE_CODE == subType : (TYPE_TASK == type && (SUB_TYPE_FIRST_INVITE_PRENTICE == subType || SUB_TYPE_INVITE_PRENTICE == subType || SUB_TYPE_NEW_USER_READ == subType
                    || SUB_TYPE_IDENTIFY == subType || SUB_TYPE_WAKE == subType || SUB_TYPE_BASE == subType || SUB_TYPE_SPECIAL == subType || SUB_TYPE_SHITU_CONTRIBUTE == subType || SUB_TYPE_LUCKY == subType)));
        }
    }
}
