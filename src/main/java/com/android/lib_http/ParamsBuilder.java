/*
 * Fluent builder for a request parameter map: null values are skipped, and build adds a fixed
 * "pkgname" entry.
 */
package com.android.lib_http;

import java.util.HashMap;
import java.util.Map;

public class ParamsBuilder {

    private final HashMap<String, Object> params;

    private ParamsBuilder() {
        this.params = new HashMap<>();
    }

    public ParamsBuilder add(String key, Object value) {
        if (value != null) {
            this.params.put(key, value);
        }
        return this;
    }

    public Map<String, Object> build() {
        if (params != null) {
            // This overwrites any caller value under "pkgname", and build returns the backing map
            // itself, so later add calls also change a map already returned.
            this.params.put("pkgname","com.example.newsapp");
        }
        return this.params;
    }

    public static ParamsBuilder create() {
        return new ParamsBuilder();
    }
}
