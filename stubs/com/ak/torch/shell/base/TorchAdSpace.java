// Stand-in for Torch's com.ak.torch.shell.base.TorchAdSpace (an ad request: space id, count, sizes).
package com.ak.torch.shell.base;

import java.util.ArrayList;
import java.util.List;

public class TorchAdSpace {
    public final String adSpaceId;
    public int adNum = 1;
    private final List<int[]> adSizes = new ArrayList<>();

    public TorchAdSpace(String adSpaceId) {
        this.adSpaceId = adSpaceId;
    }

    public TorchAdSpace setAdNum(int adNum) {
        this.adNum = adNum;
        return this;
    }

    public TorchAdSpace addAdSize(int width, int height) {
        adSizes.add(new int[]{width, height});
        return this;
    }
}
