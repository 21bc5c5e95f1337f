/*
 * Holds one process-wide VmConf behind class-level locks. getConf loads it from
 * VmConf.getStoredOrNew on first use, and setConf swaps in a new one, pushes it to every
 * registered listener, then adapts its domains for the device.
 */
package com.meltezo.xinwenzhuan.helper;

import com.meltezo.xinwenzhuan.remote.model.VmConf;

import java.util.ArrayList;
import java.util.List;

public class ConfigHolder {

    private static VmConf conf;

    private static List<ConfigListener> listeners = new ArrayList<>();

    public synchronized static VmConf getConf() {
        if (conf == null) {
            conf = VmConf.getStoredOrNew();
        }
        return conf;
    }

    public synchronized static void setConf(VmConf conf) {
        ConfigHolder.conf = conf;
        for (ConfigListener listener : listeners) {
            if (listener != null) {
                listener.onConfChanged(conf);
            }
        }
        // This runs after the listeners return, so they receive the conf before
        // adaptDomainsForDevice has been applied to it.
        conf.adaptDomainsForDevice();
    }

    /**
     * register listener
     */
    public synchronized static void addListener(ConfigListener listener) {
        // Duplicate registrations, judged by equals, are ignored, so each listener is called at
        // most once per setConf.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * unregister listener
     */
    public synchronized static void removeListener(ConfigListener listener) {
        listeners.remove(listener);
    }

    /**
     * conf change listener.
     */
    public interface ConfigListener {
        void onConfChanged(VmConf conf);
    }
}
