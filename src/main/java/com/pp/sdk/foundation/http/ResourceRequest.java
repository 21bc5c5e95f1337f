package com.pp.sdk.foundation.http;

import java.util.HashMap;
import java.util.Map;

/**
 * A request to the store's server: the command and its parameters.
 */
public class ResourceRequest {
    public int commandId;
    private Map<String, Object> params = new HashMap<>();

    public Map<String, Object> getParams() {
        return params;
    }
}
