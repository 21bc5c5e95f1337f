/*
 * Translates a SensorsEvent's property JSON into an EventParams payload and sends it. Each known
 * snake_case property is copied under a camelCase key only when present; absent ones are left out.
 * The whole mapping sits in one try, so a JSONException on any field, such as a value that getInt
 * cannot read as a number, skips every field after it, yet the partial payload is still sent.
 */
package com.meltezo.xinwenzhuan.helper.tracking;

import com.meltezo.xinwenzhuan.helper.SensorsEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class AdEventReporter {

    public static void report(SensorsEvent event) {
        EventParams adParams = EventParams.create();
        JSONObject json = event.getProperties();
        try {
            if (json.has("ad_id")) {
                adParams.put("adId", json.getString("ad_id"));
            }

            if (json.has("ad_action")) {
                adParams.put("adAction", json.getString("ad_action"));
            }

            if (json.has("retain")) {
                adParams.put("retain", json.getString("retain"));
            }

            if (json.has("is_ad_red")) {
                // The boolean is sent as 1 for true and 0 for false.
                adParams.put("hasCredit", json.getBoolean("is_ad_red") ? 1 : 0);
            }

            if (json.has("ad_page")) {
                adParams.put("adPage", json.getString("ad_page"));
            }

            if (json.has("ad_dsp_type")) {
                adParams.put("adDspType", json.getString("ad_dsp_type"));
            }

            if (json.has("ad_package")) {
                adParams.put("adPackage", json.getString("ad_package"));
            }

            if (json.has("ad_news_id")) {
                adParams.put("newsId", json.getString("ad_news_id"));
            }

            if (json.has("is_ad_type")) {
                adParams.put("hasCanDoTask", json.getInt("is_ad_type"));
            }

            if (json.has("state")) {
                adParams.put("cpaTaskStatus", json.getInt("state"));
            }

            if (json.has("giving_credits")) {
                adParams.put("cpaGivingCredits", json.getInt("giving_credits"));
            }

            if (json.has("task_id")) {
                adParams.put("taskId", json.getString("task_id"));
            }

            if (json.has("page_url")) {
                adParams.put("pageUrl", json.getString("page_url"));
            }

            if (json.has("article_time")) {
                adParams.put("articleTime", json.getLong("article_time"));
            }

            if (json.has("total_length")) {
                adParams.put("totalLength", json.getInt("total_length"));
            }

            if (json.has("percent")) {
                adParams.put("percent", json.getInt("percent"));
            }

            if (json.has("ad_position")) {
                adParams.put("adPosition", json.getInt("ad_position"));
            }

            if (json.has("type")) {
                adParams.put("type", json.getInt("type"));
            }

            if (json.has("defaultAd")) {
                adParams.put("defaultAd", json.getInt("defaultAd"));
            }

            if (json.has("is_download")) {
                adParams.put("download", json.getInt("is_download"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs even after a JSONException, sending whatever fields were copied before it.
        adParams.send();
    }

}
