/*
 * Base for feed reward ads, holding placement ids, gold amounts and optional credit and gift data
 * that subclasses render through the bind, expose and action hooks. hasCredit has a side effect:
 * it copies the credit into gold. formatGold may override gold from server config before signing.
 * reset clears the reward so the credit check fails afterwards.
 */
package com.meltezo.xinwenzhuan.model.feedad;

import com.meltezo.xinwenzhuan.controller.TabBase;
import com.meltezo.xinwenzhuan.helper.RequestSigner;
import com.meltezo.xinwenzhuan.model.AdConfigManager;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;

public abstract class RewardAdBase {
    public boolean enabled;
    protected boolean rewarded;
    public int pageId;
    public int slotId;
    public int baseGold;
    public int gold;
    public VmAdInfo.Credit creditInfo;
    public VmAdInfo.Gift giftInfo;

    public RewardAdBase setCredit(VmAdInfo.Credit credit) {
        creditInfo = credit;
        return this;
    }

    public RewardAdBase setGift(VmAdInfo.Gift gift) {
        giftInfo = gift;
        return this;
    }

    public boolean hasCredit() {
        // Credit counts only when the ad is enabled and the credit is positive, and in that case
        // it becomes the current gold.
        boolean hc = creditInfo != null && creditInfo.credit > 0 && enabled;
        if (hc) {
            gold = creditInfo.credit;
        }
        return hc;
    }

    public boolean hasGift() {
        return giftInfo != null && giftInfo.isAvailable() && enabled;
    }


    public abstract <V> void onBind(TabBase container, V holder);

    public abstract <V> void onExpose(TabBase container, V holder);

    public abstract <V> void onAction(TabBase container, V holder);

    public String formatNow() {
        // The current time is passed in seconds, not milliseconds.
        return formatGold(System.currentTimeMillis() / 1000);
    }

    public String formatGold(long time) {
        if (AdConfigManager.getAdInfo().extensionGold != null) {
            // The override key joins the page and slot ids; for pageId 3 and slotId 7 the key is
            // "3-7".
            String key = pageId + "-" + slotId;
            Integer goldExt = AdConfigManager.getAdInfo().extensionGold.get(key);
            if (goldExt != null) {
                gold = goldExt;
            }
        }
        return RequestSigner.signTimedGift(time, pageId, slotId, baseGold, gold);
    }

    public abstract int getTypeId();

    /**
     * Zeroes gold and the credit so hasCredit then returns false. The gift is marked as spent only
     * if hasGift still holds, which also requires enabled.
     */
    public void reset() {
        gold = 0;
        if (creditInfo != null) {
            creditInfo.credit = 0;
        }
        if (hasGift()) {
            giftInfo.markCost();
        }
    }
}
