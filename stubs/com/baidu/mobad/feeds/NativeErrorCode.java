// Stand-in for Baidu's com.baidu.mobad.feeds.NativeErrorCode (why a native feed request failed).
package com.baidu.mobad.feeds;

public enum NativeErrorCode {
    LOAD_AD_FAILED
}
