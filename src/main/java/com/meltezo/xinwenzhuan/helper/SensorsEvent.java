/*
 * Builds one analytics event: create names it, the put methods add properties, and report or send
 * delivers it. report sends "AdData" events to AdEventReporter for a share of users and sends
 * other events to the Sensors SDK on a background task. Older-path delivery of "AdData" happens
 * only while a config switch is on. send adds the shared device and user properties before
 * tracking.
 */
package com.meltezo.xinwenzhuan.helper;

import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.helper.tracking.AdEventReporter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.galriria.base.StringUtil;
import com.galriria.base.broadcast.BatteryReceiver;
import com.galriria.base.config.ChannelConstants;
import com.galriria.base.helper.AsyncTaskUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SensorsEvent {

    /**
     * Worked out once per process: 1 when AppUtils reports an Intel or AMD CPU, otherwise 2.
     */
    private static int isSimulator = AppUtils.isIntelOrAmdCpu() ? 1 : 2;
    private String eventName;
    private JSONObject properties;


    private SensorsEvent(String key) {
        this.eventName = key;
        properties = new JSONObject();
    }

    public static SensorsEvent create(String key) {
        return new SensorsEvent(key);
    }

    /**
     * Sampling uses the last two digits of the numeric user id: for id "12345", 12345 % 100 = 45,
     * so the event is reported when adReportPercent is 45 or more. A user id that is not numeric
     * makes parseInt throw NumberFormatException.
     */
    public void report() {
        if (eventName.equals("AdData")
                && StringUtil.isNotEmpty(App.userId())
                && (Integer.parseInt(App.userId()) % 100 <= ConfigHolder.getConf().adReportPercent)) {
            AdEventReporter.report(this);
        }

        // Both branches can run for one "AdData" event, so it may reach both the new reporter and
        // the older path.
        if (!eventName.equals("AdData")
                || ConfigHolder.getConf().adOldReportOn) {
            AsyncTaskUtil.execute(new Runnable() {
                @Override
                public void run() {
                    send(false);
                }
            });
        }
    }

    /**
     * With flush true the SDK uploads queued events at once rather than on its own schedule.
     * Common properties are added on every call, overwriting any keys of the same name set
     * earlier.
     */
    public void send(boolean flush) {
        addCommonProperties();

        SensorsDataAPI instance = SensorsDataAPI.sharedInstance(
                App.instance());
        if (instance != null) {
            instance.track(eventName, properties);
            if (flush) instance.flush();
        }

    }

    /**
     * Each put method logs and swallows a JSONException and returns this, so a rejected key or
     * value is silently dropped from the chain.
     */
    public SensorsEvent putString(String key, String value) {
        try {
            properties.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public SensorsEvent putInt(String key, int value) {
        try {
            properties.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public SensorsEvent putLong(String key, long value) {
        try {
            properties.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * JSONObject rejects NaN or infinite numbers, which end up dropped here.
     */
    public SensorsEvent putObject(String key, Object value) {
        try {
            properties.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    private SensorsEvent addCommonProperties() {
        try {
            properties.put("userId", App.userId());
            properties.put("channel", ChannelConstants.channel);
            properties.put("imei", ChannelConstants.imei);
            // Anonymous users get no "area" key at all, rather than a 0.
            if(!App.isAnonymous()){
                properties.put("area", App.isRestrict() ? 1 : 0);
            }
            properties.put("is_anonymity", App.isAnonymous() ? 1 : 0);
            // Inverted: pure is 0 when the channel is not pure, otherwise 1.
            properties.put("pure", App.getPureChannel().isNotPure() ? 0 : 1);
            properties.put("is_charging", BatteryReceiver.isCharging);
            properties.put("battery_level", BatteryReceiver.level);
            properties.put("is_simulator", isSimulator);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * 获取属性
     */
    public JSONObject getProperties() {
        // Returns the live JSONObject, so changes made by a caller show up in any later send.
        return properties;
    }

}
