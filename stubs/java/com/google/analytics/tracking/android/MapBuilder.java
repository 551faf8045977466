/*
 * Stand-in for Google Analytics v3's MapBuilder, which no registry serves: it builds the
 * parameters of an app view hit.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

    public static MapBuilder createAppView() {
        return new MapBuilder();
    }

    public Map<String, String> build() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("&t", "appview");
        return params;
    }
}
