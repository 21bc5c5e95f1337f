/*
 * Task entry with an id, a type code, a description and a jump link; three type codes are named as
 * constants.
 */
package com.meltezo.xinwenzhuan.remote.model;

public class VmTask extends BaseVm {
    public static final String TYPE_TEMPLATE_OUTSIDE = "592";
    public static final String TYPE_TEMPLATE_INSIDE = "593";
    public static final String TYPE_NEW_SHARE = "534";
    public int taskId;
    public String type;
    public String desc;
    public String h5Jump;

    /**
     * Marked transient, so serializers that honor the modifier skip it and it stays a local flag.
     */
    public transient boolean isReadTask;

    public String getTaskIdString() {
        return String.valueOf(taskId);
    }
}
