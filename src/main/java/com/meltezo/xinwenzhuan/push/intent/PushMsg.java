package com.meltezo.xinwenzhuan.push.intent;

/**
 * 推送消息: the payload of a push, read by Gson from the push data or the notification's
 * "notificationMsg" extra, or filled from the intent extras by PushIntentHandler.
 */
public class PushMsg {
    public String id;
    public String pushID;
    public String type;
    public String url;
    public String title;
    public String content;
    public String timestamp;
    public String article_id;
}
