// Stand-in for Torch's com.ak.torch.shell.nati.TorchNativeAdLoader (loads native ads for one ad space).
package com.ak.torch.shell.nati;

public interface TorchNativeAdLoader {
    void loadAds();
}
