/*
 * Wallet snapshot with balance, gold and income totals, gift and red bag lists, boon center
 * entries and a popup message. It is saved to Pref under the class name, so one stored copy exists
 * per class.
 */
package com.meltezo.xinwenzhuan.remote.model;

import com.meltezo.xinwenzhuan.remote.model.msg.VmPopMsg;
import com.galriria.base.helper.Pref;

import java.util.List;

public class VmWallet extends BaseVm implements Pref.Rememberable{

    public int balance;
    public int todayGold;
    public int totalIncome;
    public boolean isTimeInGoldToCredit;
    public List<VmGiftFind.CreditKey> giftList;
    public List<VmRedbagFind.CreditKey> redBagList;
    public List<VmBoonCenter> boonCenter;
    public int apprenticeTotal;


    /**
     * True when apprenticeTotal is 0 or negative.
     */
    public boolean isNoApprentice() {
        return apprenticeTotal < 1;
    }
    /**
     * Starts at -1, so a wallet that never set this value can be told apart from state 0.
     */
    public int inviteCodeState = -1;
    public String goldHelpTip;

    public VmPopMsg lowActivePush;

    public Pref.Rememberable save(){
        return Pref.save(this);
    }

    @Override
    public String getKey() {
        return getClass().getName();
    }

    /**
     * These are inner classes, not static ones, so each instance holds a reference to an enclosing
     * VmWallet and needs one to be created.
     */
    public class VmBoonCenter extends BaseVm{
        public String icon;
        public String title;
        public String desc;
        public String button;
        public String jumpUrl;
        public String image;
    }

    public class VmBannerConf extends BaseVm{
        public String imageUrl;
        public int bannerId;
        public String jumpUrl;
    }




}
