package com.pp.sdk.downloader.model;

/**
 * One part of a download, a row of downloader_seg (DownloadSegmentDao). state holds the id of the
 * next segment of the chain, 0 for the last one.
 */
public class DownloadSegment {
    public int id;
    public long taskId;
    public long offset;
    public long start;
    public long end;
    public int state;
}
