/*
 * Per-key record of milliseconds read and rewards claimed.
 */
package com.meltezo.xinwenzhuan.helper.read;

public class ReadProgress2 {
    public long durationMillis;
    public int pageCount;
}
