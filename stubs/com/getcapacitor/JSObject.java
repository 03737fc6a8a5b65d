// Stand-in for Capacitor's native bridge: the JSON object passed between page and plugins.
package com.getcapacitor;

import org.json.JSONException;
import org.json.JSONObject;

public class JSObject extends JSONObject {
    @Override
    public JSObject put(String name, Object value) {
        try {
            super.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    /** The string value of name, or null when it is absent. */
    @Override
    public String getString(String name) {
        return optString(name, null);
    }
}
