package com.meltezo.pushsdk.core;

import android.content.Context;

import com.meltezo.pushsdk.core.util.PushUtil;

/**
 * The app's entry to push: registers the providers and binds the user to them as an alias and a
 * set of tags.
 */
public class PushManager {

    /**
     * Registers every provider. Messages and client ids then reach receiverClassName (an
     * HPushMessageReceiver of packageName) through PushUtil.
     */
    public static void initPush(Context context, String packageName, String receiverClassName) {
        PushUtil.setReceiver(packageName, receiverClassName);
        for (HPushManager manager : HPushClient.MANAGERS) {
            manager.registerPush(context);
        }
        HPushClient.checkNeedSetAliasOrTags(context);
    }

    /**
     * Sets alias and tags now on the providers that are registered, and on the others once their
     * client id arrives.
     */
    public static void bindAll(Context context, String alias, String... tags) {
        HPushClient.setAliasAndTags(alias, tags);
        HPushClient.checkNeedSetAliasOrTags(context);
    }

    public static void unbindAll(Context context, String alias, String... tags) {
        HPushClient.setAliasAndTags(null, null);
        for (HPushManager manager : HPushClient.MANAGERS) {
            manager.unsetAlias(context, alias);
            manager.unsetTags(context, tags);
        }
    }
}
