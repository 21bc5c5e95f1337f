/*
 * Holds the app-wide pure and no-ad flags and, in channelVersionPureDetail, per-feature channel
 * switches, each enabled only when its text equals "1".
 */
package com.meltezo.xinwenzhuan.remote.model;

import com.galriria.base.StringUtil;

public class VmPure extends BaseVm {

    //是否是纯净版
    public boolean isPure;
    //是否屏蔽广告
    public boolean noAd;
    public VmPureChannel channelVersionPureDetail;

    public static class VmPureChannel extends BaseVm {
        /**
         * Because of these defaults, a key absent from the data leaves that feature enabled when
         * the object is built through its no-arg constructor; "0" or any other text switches it
         * off.
         */
        public String play = "1";
        public String search = "1";
        public String game = "1";
        public String earn = "1";
        public String share = "1";

        public boolean isShareEnabled() {
            return StringUtil.isEqual("1", share);
        }

        public boolean isEarnEnabled() {
            return StringUtil.isEqual("1", earn);
        }

        public boolean isGameEnabled() {
            return StringUtil.isEqual("1", game);
        }

        public boolean isSearchEnabled() {
            return StringUtil.isEqual("1", search);
        }

        public boolean isPlayEnabled() {
            return StringUtil.isEqual("1", play);
        }

        /**
         * Not a pure version: no feature of the channel is switched off.
         */
        public boolean isNotPure() {
            return isPlayEnabled() && isSearchEnabled() && isGameEnabled() && isEarnEnabled() && isShareEnabled();
        }
    }
}
