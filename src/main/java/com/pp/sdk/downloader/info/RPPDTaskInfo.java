package com.pp.sdk.downloader.info;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A download task as the download service and its clients exchange it.
 */
public class RPPDTaskInfo implements Parcelable {
    public static final int STATE_WAITING = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_STOPPED = 2;
    public static final int STATE_COMPLETED = 3;
    public static final int STATE_FAILED = 4;

    public long taskId;
    public String url;
    /**
     * The file the download is written to.
     */
    public String localPath;
    public int state;
    public long downloadedSize;
    /**
     * -1 while unknown.
     */
    public long totalSize = -1;
    public int sourceType;

    public RPPDTaskInfo() {
    }

    protected RPPDTaskInfo(Parcel in) {
        taskId = in.readLong();
        url = in.readString();
        localPath = in.readString();
        state = in.readInt();
        downloadedSize = in.readLong();
        totalSize = in.readLong();
        sourceType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(taskId);
        dest.writeString(url);
        dest.writeString(localPath);
        dest.writeInt(state);
        dest.writeLong(downloadedSize);
        dest.writeLong(totalSize);
        dest.writeInt(sourceType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RPPDTaskInfo> CREATOR = new Creator<RPPDTaskInfo>() {
        @Override
        public RPPDTaskInfo createFromParcel(Parcel in) {
            return new RPPDTaskInfo(in);
        }

        @Override
        public RPPDTaskInfo[] newArray(int size) {
            return new RPPDTaskInfo[size];
        }
    };
}
