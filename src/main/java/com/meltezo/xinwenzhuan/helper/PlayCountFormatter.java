/*
 * Appends a play-count suffix; counts from 10000 up go through RandomUtils.formatNumber with 2.
 */
package com.meltezo.xinwenzhuan.helper;

import com.galriria.base.RandomUtils;

public class PlayCountFormatter {

    public static String formatPlayCount(int count) {
        return count < 10000 ? count + "次播放" : RandomUtils.formatNumber(count, 2) + "次播放";
    }
}
