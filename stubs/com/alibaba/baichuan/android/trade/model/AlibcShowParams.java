// Stand-in for Alibaba Baichuan's com.alibaba.baichuan.android.trade.model.AlibcShowParams (not served): how a trade page is shown.
package com.alibaba.baichuan.android.trade.model;

public class AlibcShowParams {
    final OpenType openType;
    final boolean isClose;

    public AlibcShowParams(OpenType openType, boolean isClose) {
        this.openType = openType;
        this.isClose = isClose;
    }
}
