package com.meltezo.xinwenzhuan.model;

import com.meltezo.xinwenzhuan.remote.model.BaseVm;

import java.util.List;

/**
 * The walk-to-earn page's data for today's step count (WalkEarnApi.getWalkEarnData): the reward
 * rungs and the user's standing.
 */
public class WalkEarnData extends BaseVm {
    /**
     * The four step rungs, lowest first.
     */
    public List<Ladder> newLadders;
    /**
     * Share of users beaten, as shown, e.g. "85%".
     */
    public String beat;
    /**
     * The user's area, e.g. "杭州市".
     */
    public String lbsArea;
    public int rank;
    /**
     * Multiple of the gold after watching a doubling ad.
     */
    public int multiple;

    public static class Ladder extends BaseVm {
        /**
         * Rung number, 1 to 4; set by the page, not sent.
         */
        public int ladder;
        public int gold;
        /**
         * Gold after doubling.
         */
        public int goldMultiple;
        /**
         * Whether this rung's gold was already taken.
         */
        public boolean step;
    }
}
