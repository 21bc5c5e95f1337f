// Stand-in for Alibaba Baichuan's com.alibaba.baichuan.trade.biz.context.AlibcTradeResult (not served): the result of a finished trade.
package com.alibaba.baichuan.trade.biz.context;

public class AlibcTradeResult {
}
