// Stand-in for Alibaba Baichuan's com.alibaba.baichuan.android.trade.model.OpenType (not served): how a trade page opens.
package com.alibaba.baichuan.android.trade.model;

public enum OpenType {
    /** The Taobao app when it is installed, else a web page. */
    Auto,
    /** A web page. */
    H5
}
