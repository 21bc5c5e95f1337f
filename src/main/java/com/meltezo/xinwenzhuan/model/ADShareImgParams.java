package com.meltezo.xinwenzhuan.model;

import com.meltezo.xinwenzhuan.remote.model.BaseVm;

/**
 * Where an ad share picture wants its QR code, read from the picture address's query: the code's
 * side and its top left corner, in pixels of the picture.
 */
public class ADShareImgParams extends BaseVm {
    public int qrSize;
    public int qrX;
    public int qrY;
}
