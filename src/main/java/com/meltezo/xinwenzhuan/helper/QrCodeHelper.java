/*
 * Renders text as a QR code bitmap and saves it in the qrImage folder under the app's FileStorage
 * root, returning the file path or null. createQrCodeImage picks the size and path, and
 * writeQrImage does the encoding and writing.
 */
package com.meltezo.xinwenzhuan.helper;

import android.graphics.Bitmap;

import com.meltezo.xinwenzhuan.application.App;
import com.galriria.base.helper.FileStorage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class QrCodeHelper {

    public static String createQrCodeImage(final String orgCode, final int widthPix, final int heightPix) {
        int width = widthPix;
        int height = heightPix;
        // A zero width or height becomes 220 pixels; any other value goes to the encoder as it is.
        if (width == 0) {
            width = 220;
        }
        if (height == 0) {
            height = 220;
        }
        File dir = new File(FileStorage.get(App.instance()).getRootDir().getPath() + File.separator + "qrImage");
        if (!dir.exists()) {
            // mkdir creates only this last folder, not any missing parents.
            dir.mkdir();
        }
        // The name never varies, so each call overwrites the image from the previous one.
        String path = FileStorage.get(App.instance()).getRootDir().getPath() + File.separator + "qrImage" + File.separator + "qrImage" + ".jpg";
        boolean succ = writeQrImage(orgCode, width, height, path);
        if (!succ){
            return null;
        }
        return path;
    }

    /**
     * Encodes content as a black-on-white QR code of width x height pixels and writes it to path
     * as PNG. Returns false when the content cannot be encoded or the file cannot be written.
     */
    private static boolean writeQrImage(String content, int width, int height, String path) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            // The UTF-8 hint lets non-ASCII text, such as Chinese, be encoded.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            // Pixels are stored row by row at y * w + x; a 220 x 220 code needs 48400 entries.
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    pixels[y * w + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            FileOutputStream out = new FileOutputStream(path);
            try {
                // The stream is closed in finally whether compression succeeds or throws.
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (WriterException | IllegalArgumentException | IOException e) {
            // Any encoding, argument or file error turns into false, and createQrCodeImage then
            // returns null.
            return false;
        }
    }
}
