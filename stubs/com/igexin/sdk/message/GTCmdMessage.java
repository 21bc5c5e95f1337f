// Stand-in for Getui's com.igexin.sdk.message.GTCmdMessage (not served): the result of a command (alias, tags, ...).
package com.igexin.sdk.message;

public class GTCmdMessage {
    private final int action;

    public GTCmdMessage(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
