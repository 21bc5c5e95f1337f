package com.pp.sdk.downloader.manager;

import com.pp.sdk.downloader.info.RPPDTaskInfo;
import com.pp.sdk.downloader.remote.RemoteTask;

import java.util.List;

/**
 * The client side of the download tasks: remoteTask is the callback that RPPDServiceManager
 * registers with the service, and it notes when the task list has arrived.
 */
public class RPPDTaskInfoManager {
    private static RPPDTaskInfoManager instance;
    private volatile boolean dTaskInfoListFetched;

    public final RemoteTask remoteTask = new RemoteTask.Stub() {
        @Override
        public void onDTaskInfoListFetched(List<RPPDTaskInfo> infos) {
            dTaskInfoListFetched = true;
        }
    };

    public static synchronized RPPDTaskInfoManager getInstance() {
        if (instance == null) {
            instance = new RPPDTaskInfoManager();
        }
        return instance;
    }

    public boolean hadDTaskInfoListFetched() {
        return dTaskInfoListFetched;
    }
}
