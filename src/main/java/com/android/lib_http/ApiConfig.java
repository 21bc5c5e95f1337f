/*
 * Holds an environment name and picks service URLs from it. Only "dev" uses the mutable baseUrl;
 * the other known names map to fixed hosts, and any unknown or empty env falls to the production
 * default.
 */
package com.android.lib_http;

import android.text.TextUtils;

public class ApiConfig {

    private static String env = "";

    public static void setEnv(String env) {
        ApiConfig.env = env;
    }

    public static String baseUrl = "http://192.168.100.220:8040/";

    public static void setBaseUrl(String baseUrl) {
        // The override is ignored unless env is already "dev", so setEnv must run before
        // setBaseUrl; empty values are ignored too.
        if (!TextUtils.isEmpty(baseUrl) && TextUtils.equals(env, "dev")) {
            ApiConfig.baseUrl = baseUrl;
        }
    }

    public static String getBaseUrl() {
        // env starts as "", which matches no case and returns the default; "staging" and
        // "stagingnomin" share one host.
        switch (env) {
            case "dev":
                return baseUrl;
            case "_test":
                return "http://test-api.app.example/";
            case "staging":
            case "stagingnomin":
                return "http://staging-api.app.example/";
            default:
                return "https://api.app.example/";
        }
    }

    public static String getTaobaoOauthUrl() {
        // Here "dev" and "_test" share the test host; every other env gets the default.
        switch (env) {
            case "dev":
            case "_test":
                return "https://share-test.partner.example/h5/v1/taobaooauth/news";
            default:
                return "https://share.partner.example/h5/v1/taobaooauth/news";
        }
    }
}
