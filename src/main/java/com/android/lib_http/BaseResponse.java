/*
 * Gson model for the common response envelope: a numeric code, a message, and a payload read from
 * "result", "data" or "info". isSuccess treats six codes as success, among them 0 and 200.
 */
package com.android.lib_http;

import com.google.gson.annotations.SerializedName;

public class BaseResponse<VM> {

    protected static final int SUCCESSFUL = 0;
    protected static final int HTTP_SUCCESS = 200;
    public static final int SUCCESSFUL_TIMESTAMP = 60003;
    public static final int SUCCESSFUL_WX_MOBILE_NOT_BIND = 20018;
    public static final int SUCCESSFUL_ANONYMOUS_ONE = 1000;
    public static final int SUCCESSFUL_ANONYMOUS_TWO = 1001;
    @SerializedName("code")
    public int code = 0;

    @SerializedName("message")
    public String message;

    /**
     * If the JSON carries more than one of these keys, Gson keeps the last one it reads.
     */
    @SerializedName(value = "result", alternate = {"data", "info"})
    public VM result;

    public boolean isSuccess() {
        return code == SUCCESSFUL || SUCCESSFUL_TIMESTAMP == code || SUCCESSFUL_WX_MOBILE_NOT_BIND == code || SUCCESSFUL_ANONYMOUS_ONE == code || SUCCESSFUL_ANONYMOUS_TWO == code || HTTP_SUCCESS == code;
    }

}
