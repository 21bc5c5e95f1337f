/*
 * Builds a JSON payload for the ad data endpoint through chained put calls; send then appends
 * device, network, location and app-state fields, serializes the object, encodes it with
 * PayloadEncoder and passes it to AdApi.processAdData with the adId field. Every put and the
 * device step catch JSONException and print it, so a failed field is dropped rather than stopping
 * the send. send changes params, so a second call adds the device fields again with a new
 * distinctId and timestamp.
 */
package com.meltezo.xinwenzhuan.helper.tracking;

import android.os.Build;

import com.welvilio.agent.android.instrumentation.Instrumented;
import com.welvilio.agent.android.instrumentation.JSONObjectInstrumentation;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.helper.AppUtils;
import com.meltezo.xinwenzhuan.helper.LocationManager;
import com.meltezo.xinwenzhuan.remote.api.AdApi;
import com.meltezo.xinwenzhuan.utils.PayloadEncoder;
import com.meltezo.xinwenzhuan.utils.UserAgentHolder;
import com.galriria.base.broadcast.BatteryReceiver;
import com.galriria.base.config.ChannelConstants;
import com.galriria.base.helper.ViewUtils;

import java.io.IOException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class EventParams {

    private JSONObject params;
    /**
     * Computed once at class load: 1 when isIntelOrAmdCpu returns true, otherwise 2.
     */
    private static int simulatorFlag = AppUtils.isIntelOrAmdCpu() ? 1 : 2;

    private EventParams() {
        params = new JSONObject();
    }

    public static EventParams create() {
        return new EventParams();
    }

    public void send() {
        addDeviceInfo();
        try {
            // adId is read before encoding and sent separately from the encoded body.
            String adId = params.has("adId") ? params.getString("adId") : "";
            AdApi.getInstance()
                    .processAdData(adId, encode(
                            params instanceof JSONObject     ?     JSONObjectInstrumentation.toString((JSONObject) params)     :     params.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A put with an existing key replaces the old value; device fields added in send overwrite
     * caller keys with the same names.
     */
    public EventParams put(String key, String value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public EventParams put(String key, int value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public EventParams put(String key, long value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Runs at send time, so the values describe the device at the moment of sending. Both deviceId
     * and imei take ChannelConstants.deviceId, and distinctId is a new random UUID on each call.
     */
    private EventParams addDeviceInfo() {
        try {
            params.put("anonymous", App.isAnonymous() ? 1 : 0);
            params.put("filterRegion", App.isRestrict() ? 1 : 0);
            params.put("wifi", ChannelConstants.isWifi ? 1 : 0);
            params.put("networkType", ChannelConstants.networkType);
            params.put("screenHeight", ViewUtils.getScreenHeight(App.instance()));
            params.put("screenWidth", ViewUtils.getScreenWidth(App.instance()));
            params.put("deviceId", ChannelConstants.deviceId);
            params.put("osVersion", Build.VERSION.RELEASE);
            params.put("model", Build.MODEL);
            params.put("pure", App.getPureChannel().isNotPure() ? 0 : 1);
            params.put("channel", ChannelConstants.channel);
            params.put("imei", ChannelConstants.deviceId);
            params.put("charging",BatteryReceiver.isCharging);
            params.put("batteryLevel",BatteryReceiver.level);
            params.put("simulator", simulatorFlag);
            params.put("cmd", 0);
            params.put("manufacturer", Build.MANUFACTURER);
            params.put("ip", ChannelConstants.getIp());
            params.put("lat", LocationManager.getInstance().getLatitude());
            params.put("lon", LocationManager.getInstance().getLongitude());
            params.put("ua", UserAgentHolder.getUserAgent());
            params.put("androidId", ChannelConstants.androidId);
            params.put("distinctId", UUID.randomUUID());
            params.put("timestampClient", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * On IOException the initial value is returned and the request is still made with it.
     */
    private String encode(String value) {
        String result = "";
        try {
            result = PayloadEncoder.encode(value);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}
