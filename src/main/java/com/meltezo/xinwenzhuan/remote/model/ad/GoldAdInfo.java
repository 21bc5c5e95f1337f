/*
 * Response model that wraps one gold-stream ad record of the shared VmAdInfo.ADInfo type.
 */
package com.meltezo.xinwenzhuan.remote.model.ad;

import com.meltezo.xinwenzhuan.remote.model.BaseVm;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;

/**
 * 金币流广告VO
 */

public class GoldAdInfo extends BaseVm{
    public VmAdInfo.ADInfo adInfo;//金币流广告VO
}
