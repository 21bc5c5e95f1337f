// Stand-in for Tongdun's device-fingerprint SDK cn.tongdun.android.shell.FMAgent (not served): the black box is an encoding of device fields.
package cn.tongdun.android.shell;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import cn.tongdun.android.shell.exception.FMException;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

public class FMAgent {
    public static final String ENV_PRODUCTION = "product";
    public static final String ENV_SANDBOX = "sandbox";

    private static String env;

    /** Starts the agent for the environment ENV_PRODUCTION or ENV_SANDBOX. */
    public static void init(Context context, String environment) throws FMException {
        if (context == null) throw new FMException("context is null");
        if (!ENV_PRODUCTION.equals(environment) && !ENV_SANDBOX.equals(environment)) {
            throw new FMException("unknown environment: " + environment);
        }
        env = environment;
    }

    /**
     * The black box for this moment: the device's fields (package, Android id, maker, model, OS
     * level), the environment and the time, as JSON in Base64.
     */
    public static String onEvent(Context context) {
        JSONObject fields = new JSONObject();
        try {
            fields.put("env", env == null ? "" : env);
            fields.put("package", context.getPackageName());
            fields.put("androidId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            fields.put("manufacturer", Build.MANUFACTURER);
            fields.put("model", Build.MODEL);
            fields.put("sdk", Build.VERSION.SDK_INT);
            fields.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return Base64.encodeToString(fields.toString().getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}
