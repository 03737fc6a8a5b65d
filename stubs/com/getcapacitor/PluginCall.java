// Stand-in for Capacitor's native bridge: one call from the page to a plugin method.
package com.getcapacitor;

public class PluginCall {
    private final JSObject data;
    private JSObject result;
    private String errorMessage;

    public PluginCall(JSObject data) {
        this.data = data;
    }

    public String getString(String name) {
        return data.getString(name);
    }

    public void resolve() {
        resolve(new JSObject());
    }

    public void resolve(JSObject result) {
        // This only stores the result; Capacitor's PluginCall sends it to the page.
        this.result = result;
    }

    public void reject(String message) {
        errorMessage = message;
    }

    /** What the call was resolved with; null while it is not resolved. */
    public JSObject getResult() {
        return result;
    }

    /** What the call was rejected with; null while it is not rejected. */
    public String getErrorMessage() {
        return errorMessage;
    }
}
