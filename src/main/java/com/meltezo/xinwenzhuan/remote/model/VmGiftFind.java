package com.meltezo.xinwenzhuan.remote.model;

public class VmGiftFind extends BaseVm {

    public static class CreditKey extends BaseVm {
        public String creditKey;
        public int goldType;

        /**
         * What HomeWalletNew passes to loadGiftCost: like VmRedbagFind.CreditKey.isGoldType for
         * loadRedbagCost, it picks gift/goldCost over gift/cost.
         */
        public boolean isGoldType() {
            return goldType == 1;
        }
    }
}
