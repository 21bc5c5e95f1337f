package com.pp.sdk.ui.constant;

/**
 * View ids of the store's pages.
 */
public class ActionIds {
    /**
     * The id of action views: a click on one opens or closes a dialog, requests a download or
     * opens the content, by the Bundle it comes with.
     */
    public static final int ACTION = 0x0f0a0001;
}
