// Stand-in for Capacitor's native bridge: the base of the app's native plugins.
package com.getcapacitor;

import android.app.Activity;
import android.content.Context;

public class Plugin {
    Bridge bridge;

    public void load() {
    }

    protected void handleOnResume() {
    }

    protected void handleOnPause() {
    }

    public Context getContext() {
        return bridge.getContext();
    }

    public Activity getActivity() {
        return bridge.getActivity();
    }

    public String getLogTag() {
        return getClass().getSimpleName();
    }

    /** Tells the page: dispatches a DOM event named eventName with data as its detail. */
    protected void notifyListeners(String eventName, JSObject data) {
        // Capacitor instead calls the page's addListener handlers.
        bridge.getWebView().evaluateJavascript(
            "window.dispatchEvent(new CustomEvent(" + JSObject.quote(eventName) + ",{detail:" + data + "}))", null);
    }
}
