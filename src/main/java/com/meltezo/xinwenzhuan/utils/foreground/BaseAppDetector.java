package com.meltezo.xinwenzhuan.utils.foreground;

/**
 * Base of the detectors; T is the kind of system record each one reads (running task, running
 * process, usage stats).
 */
public abstract class BaseAppDetector<T> implements AppDetector {

    @Override
    public abstract String getTopPackageName();

    @Override
    public String getTopPackage() {
        return getTopPackageName();
    }
}
