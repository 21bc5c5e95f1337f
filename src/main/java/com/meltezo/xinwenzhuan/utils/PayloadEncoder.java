package com.meltezo.xinwenzhuan.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.zip.GZIPOutputStream;

/**
 * Packs the ad event payload for the ad-data endpoint: the UTF-8 text is gzip-compressed and sent
 * as Base64 without line breaks.
 */
public class PayloadEncoder {

    public static String encode(String payload) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bytes);
        try {
            gzip.write(payload.getBytes(Charset.forName("UTF-8")));
        } finally {
            gzip.close();
        }
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }
}
