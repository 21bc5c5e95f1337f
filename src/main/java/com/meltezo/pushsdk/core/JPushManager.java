/*
 * Adapts the JPush SDK to HPushManager by calling JPushInterface to start, stop and set alias and
 * tags. The integer passed with each alias or tag call is a JPush sequence number (0 set alias, 1
 * delete alias, 2 set tags, 3 delete tags), which JPush returns with that operation's result.
 * Account binding and the message provider do nothing.
 */
package com.meltezo.pushsdk.core;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

class JPushManager implements HPushManager {

    public static final String NAME = "JPush";
    private String clientId;

    @Override
    public void registerPush(Context context) {
        JPushInterface.init(context);
        // resumePush follows init so pushing restarts after unRegisterPush or disable has called
        // stopPush.
        JPushInterface.resumePush(context);
    }

    @Override
    public void unRegisterPush(Context context) {
        JPushInterface.stopPush(context);
        // unsetAlias ignores its argument and deletes whatever alias is set, so passing null
        // works.
        unsetAlias(context, null);
    }

    @Override
    public void setAlias(Context context, String alias) {
        JPushInterface.setAlias(context, 0, alias);
    }

    @Override
    public void unsetAlias(Context context, String alias) {
        JPushInterface.deleteAlias(context, 1);
    }

    @Override
    public void setTags(Context context, String... tags) {
        if (tags!=null){
            Set<String> tagsSet = new HashSet<>();
            // Duplicate tags collapse in the set, so a, b, a becomes {a, b}. A null array sends
            // nothing.
            tagsSet.addAll(Arrays.asList(tags));
            JPushInterface.setTags(context, 2, tagsSet);
        }
    }

    @Override
    public void unsetTags(Context context, String... tags) {
        if (tags!=null){
            Set<String> tagsSet = new HashSet<>();
            tagsSet.addAll(Arrays.asList(tags));
            JPushInterface.deleteTags(context, 3, tagsSet);
        }
    }

    @Override
    public void bindAccount(Context context, String account) {

    }

    @Override
    public void unbindAccount(Context context, String account) {

    }

    @Override
    public String getPushName() {
        return NAME;
    }

    @Override
    public void setMessageProvider(HMessageProvider provider) {

    }

    @Override
    public void disable(Context context) {
        unRegisterPush(context);
    }

    @Override
    public String getClientId(Context context) {
        // JPush is queried only while the cached id is null or empty. After that, the cached value
        // is returned unchanged, whether it came from here or from setClientId.
        if (TextUtils.isEmpty(clientId)){
            clientId=JPushInterface.getRegistrationID(context);
        }
        return clientId;
    }

    @Override
    public void setClientId(String cid) {
        clientId=cid;
    }
}
