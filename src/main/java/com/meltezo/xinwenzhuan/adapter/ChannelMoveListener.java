/*
 * Lets a drag callback ask an adapter to reorder its items by adapter position.
 */
package com.meltezo.xinwenzhuan.adapter;

public interface ChannelMoveListener {
    void moveItem(int fromPosition, int toPosition);
}
