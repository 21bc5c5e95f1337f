package com.meltezo.pushsdk.core;

import android.content.Context;
import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

/**
 * The providers PushManager drives, and the alias and tags PushManager.bindAll asked for. A
 * provider can set them only once it has a client id, so they are kept until the SDK callbacks
 * (GeTuiMessageIntentService, HPushMessageReceiver) report one and call checkNeedSetAliasOrTags.
 */
class HPushClient {

    static final List<HPushManager> MANAGERS = Collections.<HPushManager>singletonList(new JPushManager());

    private static String pendingAlias;
    private static String[] pendingTags;

    /**
     * Gives the client id to the provider of that name; a name no provider here has is ignored.
     */
    static void setClientId(String pushName, String clientId) {
        for (HPushManager manager : MANAGERS) {
            if (manager.getPushName().equals(pushName)) {
                manager.setClientId(clientId);
            }
        }
    }

    static synchronized void setAliasAndTags(String alias, String[] tags) {
        pendingAlias = alias;
        pendingTags = tags;
    }

    /**
     * Sets the kept alias and tags on every provider that has a client id; they are dropped once
     * one has taken them.
     */
    static synchronized void checkNeedSetAliasOrTags(Context context) {
        if (pendingAlias == null && pendingTags == null) {
            return;
        }
        boolean set = false;
        for (HPushManager manager : MANAGERS) {
            if (!TextUtils.isEmpty(manager.getClientId(context))) {
                if (pendingAlias != null) {
                    manager.setAlias(context, pendingAlias);
                }
                if (pendingTags != null) {
                    manager.setTags(context, pendingTags);
                }
                set = true;
            }
        }
        if (set) {
            setAliasAndTags(null, null);
        }
    }
}
