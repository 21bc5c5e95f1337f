/*
 * Logs a web load failure for an article only when the description reads like an error page and
 * contains one of the listed HTTP status codes. The chosen code is sent both as a network
 * exception and as an article error.
 */
package com.meltezo.xinwenzhuan.utils;

import com.meltezo.xinwenzhuan.helper.EventLogger;

public class ArticleStatsReporter {

	public static void reportWebError(String status, String mDesc, String mArticleId, String mChannel){
		if (mDesc != null && (mDesc.toLowerCase().contains("error") || mDesc.contains("找不到网页") || mDesc.contains("网页无法打开"))) {
			if (mDesc.contains("404") || mDesc.contains("401") || mDesc.contains("402") || mDesc.contains("403") || mDesc.contains("500")
					|| mDesc.contains("501") || mDesc.contains("503") || mDesc.contains("504") || mDesc.contains("505")) {
				// 404 stays unless a later check matches, so a description holding both 404 and
				// 500 reports 500.
				String code = "404";
				if (mDesc.contains("401")) {
					code = "401";
				} else if (mDesc.contains("402")) {
					code = "402";
				} else if (mDesc.contains("403")) {
					code = "403";
				} else if (mDesc.contains("500")) {
					code = "500";
				} else if (mDesc.contains("501")) {
					code = "501";
				} else if (mDesc.contains("503")) {
					code = "503";
				} else if (mDesc.contains("504")) {
					code = "504";
				} else if (mDesc.contains("505")) {
					code = "505";
				}
				EventLogger.logNetException(status, "BrowserTXWWebView_error_code" + code, code);
				EventLogger.logArticleError(status, mArticleId, mChannel, "文章", Integer.parseInt(code));
			}
		}
	}

}
