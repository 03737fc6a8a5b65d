// Stand-in for Capacitor's native bridge: the activity that builds the bridge.
package com.getcapacitor;

import android.os.Bundle;

import androidx.activity.ComponentActivity;

import java.util.ArrayList;
import java.util.List;

public class BridgeActivity extends ComponentActivity {
    protected Bridge bridge;
    private final List<Class<? extends Plugin>> pluginClasses = new ArrayList<>();

    public void registerPlugin(Class<? extends Plugin> pluginClass) {
        pluginClasses.add(pluginClass);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        load();
    }

    /** Builds the bridge: its WebView as the content view, the registered plugins, then the start page. */
    public void load() {
        bridge = new Bridge(this, pluginClasses);
    }

    public Bridge getBridge() {
        return bridge;
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (Plugin plugin : bridge.plugins.values()) plugin.handleOnResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (Plugin plugin : bridge.plugins.values()) plugin.handleOnPause();
    }
}
