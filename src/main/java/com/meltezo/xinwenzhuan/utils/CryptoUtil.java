package com.meltezo.xinwenzhuan.utils;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of the partner login payload (the health pages): AES/ECB/PKCS5Padding with the
 * partner key, as Base64 text. The key is not in this code; while it is blank, encrypt throws.
 */
public class CryptoUtil {

    private static final String KEY = "";

    public static String encrypt(String plain) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(Charset.forName("UTF-8")), "AES"));
        byte[] encrypted = cipher.doFinal(plain.getBytes(Charset.forName("UTF-8")));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    /**
     * Makes bytes safe for a URL query value: URL-safe Base64 without padding or line breaks.
     */
    public static class Encoder {
        public static String encode(byte[] data) {
            return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        }
    }
}
