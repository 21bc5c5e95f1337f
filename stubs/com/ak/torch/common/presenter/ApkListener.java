// Stand-in for Torch's com.ak.torch.common.presenter.ApkListener (progress of apps that ads download).
package com.ak.torch.common.presenter;

import java.util.Set;

public interface ApkListener {
    void onApkDownloadStart(Set<String> keys);

    void onApkDownloadProgress(Set<String> keys, int progress);

    void onApkDownloadCompleted(Set<String> keys);

    void onApkDownloadFailed(Set<String> keys);

    void onApkDownloadCanceled(Set<String> keys);

    void onApkDownloadPaused(Set<String> keys);

    void onApkDownloadContinued(Set<String> keys);

    void onApkInstallCompleted(Set<String> keys, String ext);
}
