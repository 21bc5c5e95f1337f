package com.meltezo.xinwenzhuan.model;

/**
 * An app that a page offers for download (BrowserDownload). As a download record (NewsListView)
 * it is registered with ReceiverApps while its install is awaited; getSubtitle is its package
 * name.
 */
public interface AppItem extends NewsListView {

    /**
     * Address of the apk.
     */
    String getDownloadUrl();
}
