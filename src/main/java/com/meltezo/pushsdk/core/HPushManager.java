package com.meltezo.pushsdk.core;

import android.content.Context;

/**
 * One push provider behind PushManager (JPushManager is the one there is).
 */
interface HPushManager {

    void registerPush(Context context);

    void unRegisterPush(Context context);

    void setAlias(Context context, String alias);

    void unsetAlias(Context context, String alias);

    void setTags(Context context, String... tags);

    void unsetTags(Context context, String... tags);

    void bindAccount(Context context, String account);

    void unbindAccount(Context context, String account);

    /** The name the provider's client id is reported under (HPushClient.setClientId). */
    String getPushName();

    void setMessageProvider(HMessageProvider provider);

    void disable(Context context);

    String getClientId(Context context);

    void setClientId(String cid);
}
