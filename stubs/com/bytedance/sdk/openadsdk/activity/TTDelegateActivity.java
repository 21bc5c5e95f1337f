// Stand-in for Pangle's com.bytedance.sdk.openadsdk.activity.TTDelegateActivity (the SDK's own ad activity; the app only names the class).
package com.bytedance.sdk.openadsdk.activity;

import android.app.Activity;

public class TTDelegateActivity extends Activity {
}
