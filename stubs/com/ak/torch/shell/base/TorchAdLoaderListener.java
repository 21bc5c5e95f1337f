// Stand-in for Torch's com.ak.torch.shell.base.TorchAdLoaderListener (result of a load).
package com.ak.torch.shell.base;

import java.util.List;

public interface TorchAdLoaderListener<T> {
    void onAdLoadSuccess(List<T> ads);

    void onAdLoadFailed(int code, String message);
}
