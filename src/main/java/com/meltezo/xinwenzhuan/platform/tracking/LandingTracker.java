package com.meltezo.xinwenzhuan.platform.tracking;

import com.meltezo.xinwenzhuan.helper.tracking.EventParams;

/**
 * Builder for one ad landing event (a click, a landing page, a video end; the callers skip
 * exposures). The fields go into EventParams, whose send() posts them with the device fields to
 * the ad data endpoint. Example:
 * {@code LandingTracker.create("").setAction("click").setAdId(id).setPosition(3).build().send();}
 */
public class LandingTracker {

    private final EventParams params = EventParams.create();

    private LandingTracker(String category) {
        params.put("category", category);
    }

    public static LandingTracker create(String category) {
        return new LandingTracker(category);
    }

    /**
     * The part of the page or the channel the ad sits in.
     */
    public LandingTracker setElement(String element) {
        params.put("element", element);
        return this;
    }

    public LandingTracker setPage(String page) {
        params.put("adPage", page);
        return this;
    }

    public LandingTracker setAction(String action) {
        params.put("adAction", action);
        return this;
    }

    public LandingTracker setAdId(String adId) {
        params.put("adId", adId);
        return this;
    }

    public LandingTracker setPosition(int position) {
        params.put("adPosition", position);
        return this;
    }

    public LandingTracker setSource(String source) {
        params.put("adSource", source);
        return this;
    }

    public LandingTracker setType(String type) {
        params.put("adType", type);
        return this;
    }

    public LandingTracker setGold(int gold) {
        params.put("gold", gold);
        return this;
    }

    public LandingTracker setExtra(String extra) {
        params.put("extra", extra);
        return this;
    }

    public LandingTracker setResult(String result) {
        params.put("result", result);
        return this;
    }

    /**
     * The collected fields, ready for send().
     */
    public EventParams build() {
        return params;
    }
}
