/*
 * Lookups over a given key/value map: getString returns null for an absent key, and toJSONString
 * writes every pair as one JSON object.
 */
package com.cyvatix.mergeSdk.merge.param;

import org.json.JSONObject;

import java.util.Map;

public class SDKParams {

    private final Map<String, String> params;

    public SDKParams(Map<String, String> params) {
        this.params = params;
    }

    public boolean contains(String key) {
        return params.containsKey(key);
    }

    public String getString(String key) {
        return params.get(key);
    }

    public String toJSONString() {
        return new JSONObject(params).toString();
    }
}
