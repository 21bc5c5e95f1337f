/*
 * A plain field holder for a response carrying a state, a task id, a reward and a time value.
 */
package com.meltezo.xinwenzhuan.remote.model;

public class VmReadExtraInfo extends BaseVm {
    public int state;
    public boolean ISB;
    public int baseRead;
    public String taskId;
    public int reward;
    public int time;
}
