package com.meltezo.pushsdk.core;

import java.io.Serializable;

/**
 * A pushed message as PushUtil hands it to HPushMessageReceiver (the intent's MESSAGE extra).
 */
public class PushMessage implements Serializable {

    private String messageId;
    /** 0 for a pass-through message, 1 for a notification. */
    private int messageType;
    /** The provider it came from: 0 for Getui, 1 for JPush. */
    private int source;
    /** The payload, for the app a JSON text. */
    private String data;

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
