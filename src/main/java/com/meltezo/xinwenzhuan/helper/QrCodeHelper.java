package com.meltezo.xinwenzhuan.helper;

import com.meltezo.xinwenzhuan.application.App;
import com.galriria.base.helper.StorageHelper;

import java.io.File;

public class QrCodeHelper {

    /**
     * A width or height of 0 becomes 220 pixels. The output path is fixed, so each call replaces
     * the previous image. Returns the path, or null when the image was not written.
     */
    public static String createQrCodeImage(final String orgCode, final int widthPix, final int heightPix) {
        int width = widthPix;
        int height = heightPix;
        if (width == 0) {
            width = 220;
        }
        if (height == 0) {
            height = 220;
        }
        File dir = new File(StorageHelper.with(App.instance()).getRootDir().getPath() + File.separator + "qrImage");
        // mkdir creates only this last folder, so the root directory must already exist.
        if (!dir.exists()) {
            dir.mkdir();
        }
        String path = StorageHelper.with(App.instance()).getRootDir().getPath() + File.separator + "qrImage" + File.separator + "qrImage" + ".jpg";
        boolean succ = com.dtr.zxing.c.d.a(orgCode, width, height, path);
        if (!succ){
            return null;
        }
        return path;
    }
}
