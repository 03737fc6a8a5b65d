// Stand-in for Capacitor's native bridge: the WebView, the plugins and the page's calls to them.
package com.getcapacitor;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.getcapacitor.annotation.CapacitorPlugin;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public class Bridge {
    /** The plugins by the name in their @CapacitorPlugin annotation. */
    public final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Activity activity;
    private final WebView webView;

    public Bridge(Activity activity, List<Class<? extends Plugin>> pluginClasses) {
        this.activity = activity;
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new BridgeWebViewClient(this));
        webView.setWebChromeClient(new BridgeWebChromeClient(this));
        activity.setContentView(webView);
        try {
            for (Class<? extends Plugin> pluginClass : pluginClasses) {
                Plugin plugin = pluginClass.getDeclaredConstructor().newInstance();
                plugin.bridge = this;
                plugin.load();
                plugins.put(pluginClass.getAnnotation(CapacitorPlugin.class).name(), plugin);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        webView.loadUrl(getServerUrl());
    }

    /** The start page: server.url in assets/capacitor.config.json. */
    private String getServerUrl() {
        try (Scanner config = new Scanner(activity.getAssets().open("capacitor.config.json")).useDelimiter("\\A")) {
            // A config without server.url throws here, whereas Capacitor serves the bundled web
            // assets when no server URL is set.
            return new JSONObject(config.next()).getJSONObject("server").getString("url");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** What the page's JavaScript does: calls a plugin's @PluginMethod by plugin and method name. */
    public void callPluginMethod(String pluginName, String methodName, PluginCall call) {
        Plugin plugin = plugins.get(pluginName);
        try {
            if (plugin == null) throw new NoSuchMethodException(pluginName);
            Method method = plugin.getClass().getMethod(methodName, PluginCall.class);
            if (!method.isAnnotationPresent(PluginMethod.class)) throw new NoSuchMethodException(methodName);
            // The method runs at once on the calling thread, whereas Capacitor's bridge queues
            // plugin calls on its own thread.
            method.invoke(plugin, call);
        } catch (NoSuchMethodException e) {
            call.reject(pluginName + "." + methodName + " is not implemented");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public WebView getWebView() {
        return webView;
    }

    public Context getContext() {
        return activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
