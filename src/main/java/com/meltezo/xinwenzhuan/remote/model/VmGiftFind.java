package com.meltezo.xinwenzhuan.remote.model;

public class VmGiftFind extends BaseVm {

    public static class CreditKey extends BaseVm {
        public String creditKey;
        public int goldType;

        /**
         * Like VmRedbagFind.CreditKey.isGoldType, it picks gift/goldCost over gift/cost.
         */
        public boolean getGiftId() {
            return goldType == 1;
        }
    }
}
