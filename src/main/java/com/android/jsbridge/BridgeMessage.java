package com.android.jsbridge;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One message of the bridge, in either direction, as the JSON object that
 * WebViewJavascriptBridge.js reads and writes:
 * {"handlerName", "callbackId", "data"} for a call, {"responseId", "responseData"} for the answer
 * to the call whose callbackId equals responseId. Absent fields are left out of the JSON.
 */
public class BridgeMessage {

    private static final String HANDLER_NAME = "handlerName";
    private static final String CALLBACK_ID = "callbackId";
    private static final String DATA = "data";
    private static final String RESPONSE_ID = "responseId";
    private static final String RESPONSE_DATA = "responseData";

    private String handlerName;
    private String callbackId;
    private String data;
    private String responseId;
    private String responseData;

    public String getHandlerName() {
        return handlerName;
    }

    public String getCallbackId() {
        return callbackId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getResponseId() {
        return responseId;
    }

    public void setResponseId(String responseId) {
        this.responseId = responseId;
    }

    public String getResponseData() {
        return responseData;
    }

    public void setResponseData(String responseData) {
        this.responseData = responseData;
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt(HANDLER_NAME, handlerName);
            json.putOpt(CALLBACK_ID, callbackId);
            json.putOpt(DATA, data);
            json.putOpt(RESPONSE_ID, responseId);
            json.putOpt(RESPONSE_DATA, responseData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Reads the page's queue, a JSON array of messages. A data value that is not a string (an
     * object the page passed as is) comes out as its JSON text.
     */
    public static List<BridgeMessage> parseList(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        List<BridgeMessage> messages = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            BridgeMessage message = new BridgeMessage();
            message.handlerName = item.has(HANDLER_NAME) ? item.getString(HANDLER_NAME) : null;
            message.callbackId = item.has(CALLBACK_ID) ? item.getString(CALLBACK_ID) : null;
            message.data = item.has(DATA) ? item.getString(DATA) : null;
            message.responseId = item.has(RESPONSE_ID) ? item.getString(RESPONSE_ID) : null;
            message.responseData = item.has(RESPONSE_DATA) ? item.getString(RESPONSE_DATA) : null;
            messages.add(message);
        }
        return messages;
    }
}
