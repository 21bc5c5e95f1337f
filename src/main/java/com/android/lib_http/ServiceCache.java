/*
 * Caches Retrofit service proxies by canonical class name, creating each through ApiClient on its
 * first request and returning the stored instance afterwards. The cache itself is one instance,
 * created on first getInstance.
 */
package com.android.lib_http;

import java.util.HashMap;
import java.util.Map;

public class ServiceCache {

    private final Map<String, Object> services;


    private ServiceCache() {
        services = new HashMap<>();
    }

    public static ServiceCache getInstance() {
        return ServiceCacheHolder.INSTANCE;
    }

    private <T> T createService(Class<T> t) {
        return ApiClient.getInstance().createService(t);
    }

    public <T> T getService(Class<T> t) {
        // Keyed by canonical name, so each interface yields one shared proxy for the life of the
        // cache.
        Object o = services.get(t.getCanonicalName());
        if (o == null) {
            o = createService(t);
            services.put(t.getCanonicalName(), o);
        }
        // The cast matches because the entry under this name was created from the same class t.
        return (T) o;
    }

    private static class ServiceCacheHolder {
        private static final ServiceCache INSTANCE = new ServiceCache();
    }
}
