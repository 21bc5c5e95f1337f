package com.meltezo.xinwenzhuan.platform.stat;

import com.meltezo.xinwenzhuan.helper.tracking.EventParams;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Reports one ad event (download, install, click, ...) with its ad id and page to the ad data
 * endpoint through EventParams.
 */
public class EventReporter {

    public static void report(String adId, String action, String page) {
        report(adId, action, page, "");
    }

    /**
     * extra carries what the page adds, e.g. the app's subtitle or the event id.
     */
    public static void report(String adId, String action, String page, String extra) {
        EventParams.create()
                .put("adId", adId)
                .put("adAction", action)
                .put("adPage", page)
                .put("extra", extra)
                .send();
    }

    /**
     * Key of a third-party ad that has no id of its own: the MD5 (hex) of its image URL followed
     * by its title. Null parts count as "".
     */
    public static String buildKey(String imageUrl, String title) {
        String text = (imageUrl == null ? "" : imageUrl) + (title == null ? "" : title);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
