package com.syraren.app;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.OnBackPressedCallback;
import androidx.core.splashscreen.SplashScreen;
import androidx.core.view.WindowCompat;

import com.getcapacitor.BridgeActivity;
import com.getcapacitor.BridgeWebChromeClient;
import com.getcapacitor.BridgeWebViewClient;
import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BridgeActivity {
    private WebView splashView;

    private static final int SPLASH_MIN_MS = 1500;
    private static final int SPLASH_TIMEOUT_MS = 6000;
    private long splashShownAt = 0;

    private void dismissSplashOverlay() {
        if (splashView == null) return;
        // Clearing the field before the animation starts makes a second call return early, so the
        // page-load timer, the WebView client timer and the 6000 ms fallback can all fire and only
        // the first does the teardown.
        final WebView wv = splashView;
        splashView = null;
        // Coordinated exit: blobs and logo fade out together as the WebView fades.
        wv.evaluateJavascript(
            "(function(){" +
            "var o={duration:400,easing:'ease-in',fill:'forwards'};" +
            "var q=document.querySelectorAll('.bw');" +
            "var d=[['8%','-8%'],['-8%','-8%'],['-8%','8%']];" +
            "for(var i=0;i<q.length;i++){var b=q[i];b.style.animation='none';b.style.opacity=1;" +
            "b.animate([{opacity:1,transform:'translate(0,0)'},{opacity:0,transform:'translate('+d[i][0]+','+d[i][1]+')'}],o);}" +
            "var l=document.querySelector('.logo');" +
            "if(l){l.style.animation='none';l.style.opacity=1;" +
            "l.animate([{opacity:1,transform:'scale(1)'},{opacity:0,transform:'scale(0.92)'}],{duration:350,easing:'ease-in',fill:'forwards'});}" +
            "})()", null
        );
        // The 450 ms delay lets the 400 ms in-page fade finish before the view itself fades over
        // 200 ms, so the overlay is gone about 650 ms after dismissal.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            wv.animate().alpha(0f).setDuration(200).withEndAction(() -> {
                ViewGroup parent = (ViewGroup) wv.getParent();
                if (parent != null) parent.removeView(wv);
                // The view is detached from its parent before it is destroyed.
                wv.destroy();
            }).start();
        }, 450);
    }

    /**
     * Only the two exact hosts pass; a null URL, a URL with no host, or any subdomain other than
     * www is rejected.
     */
    private static boolean isAllowedUrl(String url) {
        if (url == null) return false;
        String host = android.net.Uri.parse(url).getHost();
        return "voiceapp.example".equals(host) || "www.voiceapp.example".equals(host);
    }

    private void showSplashOverlay() {
        // The WebView client in load() reads this timestamp to work out how much of SPLASH_MIN_MS
        // is left.
        splashShownAt = System.currentTimeMillis();

        // Render splash in a WebView directly above our content
        splashView = new WebView(this);
        // Render the splash animations on a hardware layer.
        splashView.setLayerType(android.view.View.LAYER_TYPE_HARDWARE, null);
        WebSettings s = splashView.getSettings();
        s.setJavaScriptEnabled(true);
        s.setLoadWithOverviewMode(true);
        s.setUseWideViewPort(true);
        splashView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Page has loaded — keep the splash for the minimum display time
                new Handler(Looper.getMainLooper()).postDelayed(
                    () -> dismissSplashOverlay(), SPLASH_MIN_MS);
            }
        });
        splashView.loadUrl("file:///android_asset/splash.html");

        // Add it on top of everything
        ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
        // The overlay is added to the decor view rather than the content view, so it covers the
        // bridge WebView and the system bar area.
        rootView.addView(splashView, lp);

        // Fallback: dismiss after SPLASH_TIMEOUT_MS no matter what
        new Handler(Looper.getMainLooper()).postDelayed(
            this::dismissSplashOverlay, SPLASH_TIMEOUT_MS);
    }

    @Override
    public void load() {
        super.load();

        // Handle file downloads from the WebView by opening the URL in an external handler.
        bridge.getWebView().setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            // A URL with no app that can handle it makes startActivity throw; that is only logged.
            Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url));
            try {
                startActivity(intent);
            } catch (android.content.ActivityNotFoundException e) {
                android.util.Log.w("MainActivity", "No app can open download " + url, e);
            }
        });

        // Grant the WebView's audio and video capture requests; deny anything else.
        bridge.getWebView().setWebChromeClient(new BridgeWebChromeClient(bridge) {
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // Only audio and video capture are granted; every other requested resource is
                // dropped, and a request containing neither is denied outright.
                List<String> allowed = new ArrayList<>();
                for (String resource : request.getResources()) {
                    if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resource)
                        || PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(resource)) {
                        allowed.add(resource);
                    }
                }

                if (!allowed.isEmpty()) {
                    request.grant(allowed.toArray(new String[0]));
                } else {
                    request.deny();
                }
            }
        });

        // Bridge navigator.vibrate() calls to Android's system vibrator
        bridge.getWebView().addJavascriptInterface(new Object() {
            @android.webkit.JavascriptInterface
            public void vibrate(String patternJson) {
                try {
                    org.json.JSONArray arr = new org.json.JSONArray(patternJson);
                    // One extra leading slot holds a zero delay before the first vibration. For
                    // example, [200,100,200] becomes {0,200,100,200}.
                    long[] timings = new long[arr.length() + 1];
                    timings[0] = 0; // no initial delay (matches Web Vibration API semantics)
                    for (int i = 0; i < arr.length(); i++) {
                        timings[i + 1] = arr.getLong(i);
                    }
                    // Bad JSON or non-numeric entries throw, and the catch block below only logs
                    // them, so the page sees no error.
                    BackgroundAudioPlugin.doVibrate(getApplicationContext(), timings);
                } catch (Exception e) {
                    android.util.Log.w("MainActivity", "Vibrate override failed", e);
                }
            }
        }, "_NativeVibrate");

        // Override navigator.vibrate after every page load so it covers all reloads.
        bridge.getWebView().setWebViewClient(new BridgeWebViewClient(bridge) {
            // This flag means only the first page load schedules the dismissal; later reloads
            // still re-inject the vibrate override.
            private boolean splashDelayScheduled = false;

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Override navigator.vibrate to route through our native vibrator
                view.evaluateJavascript(
                    "navigator.vibrate = function(p) {" +
                    "  try { _NativeVibrate.vibrate(JSON.stringify(Array.isArray(p)?p:[p])); } catch(e){}" +
                    "  return true;" +
                    "};",
                    null
                );

                // Dismiss the splash once the WebView has loaded and the minimum
                // display time has elapsed.
                if (!splashDelayScheduled) {
                    splashDelayScheduled = true;
                    long elapsed = System.currentTimeMillis() - splashShownAt;
                    // If the page loads 400 ms after the splash was shown, the wait is 1100 ms; if
                    // 1500 ms or more has passed, the wait is 0.
                    long remaining = Math.max(0, SPLASH_MIN_MS - elapsed);
                    new Handler(Looper.getMainLooper()).postDelayed(
                        () -> dismissSplashOverlay(), remaining);
                }
            }
        });

        // Cold-start deep link: load the URL after the bridge is ready
        if (pendingDeepLink != null && isAllowedUrl(pendingDeepLink)) {
            String link = pendingDeepLink;
            pendingDeepLink = null;
            // The load is posted so it runs after the bridge's own initial load has been queued.
            bridge.getWebView().post(() -> bridge.getWebView().loadUrl(link));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This runs before the plugins are registered and before super.onCreate.
        SplashScreen.installSplashScreen(this);
        // Register the native plugins
        registerPlugin(BackgroundAudioPlugin.class);
        registerPlugin(com.capacitorjs.plugins.browser.BrowserPlugin.class);
        // Handle initial cold-start deep link; load(), run by super.onCreate, loads it
        Intent i = getIntent();
        if (Intent.ACTION_VIEW.equals(i.getAction()) && i.getData() != null) {
            String url = i.getData().toString();
            if (isAllowedUrl(url)) {
                // A disallowed link is dropped silently and the default start page loads instead.
                pendingDeepLink = url;
            }
        }

        // Plugins must be registered before super.onCreate, which builds the bridge.
        super.onCreate(savedInstanceState);

        // Adjust the window's system bar appearance
        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);

        // Show our splash before anything else renders
        showSplashOverlay();

        // Back: let the WebView navigate its history first; otherwise move the
        // task to the background instead of finishing the activity.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                WebView webView = bridge.getWebView();
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    // Passing false means this only works when this activity is the task root;
                    // otherwise the task stays in front.
                    moveTaskToBack(false);
                }
            }
        });
    }

    private String pendingDeepLink = null;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent() calls return the new link instead of
        // the launch intent.
        setIntent(intent); // Handle deep links when app is already running
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            String url = intent.getData().toString();
            if (!isAllowedUrl(url)) return;
            WebView wv = bridge.getWebView();
            if (wv != null) {
                // If the bridge WebView does not exist yet, the link is ignored.
                wv.post(() -> wv.loadUrl(url));
            }
        }
    }

    // Pending plugin call resolved with the microphone permission result (request code 1002)
    PluginCall pendingMicPermissionCall = null;
    // Pending plugin call resolved with the camera permission result (request code 1003)
    PluginCall pendingCameraPermissionCall = null;
    // Pending plugin call resolved with the notification permission result (request code 1004)
    PluginCall pendingNotificationPermissionCall = null;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked. An empty result array, as on a cancelled
        // request, is reported as denied.
        if (requestCode == 1002 && pendingMicPermissionCall != null) {
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            JSObject result = new JSObject();
            result.put("status", granted ? "granted" : "denied");
            pendingMicPermissionCall.resolve(result);
            // The pending call is cleared after resolving it, so a repeated callback cannot
            // resolve the same call twice.
            pendingMicPermissionCall = null;
        } else if (requestCode == 1003 && pendingCameraPermissionCall != null) {
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            JSObject result = new JSObject();
            result.put("status", granted ? "granted" : "denied");
            pendingCameraPermissionCall.resolve(result);
            pendingCameraPermissionCall = null;
        } else if (requestCode == 1004 && pendingNotificationPermissionCall != null) {
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            JSObject result = new JSObject();
            result.put("status", granted ? "granted" : "denied");
            pendingNotificationPermissionCall.resolve(result);
            pendingNotificationPermissionCall = null;
        }
    }
}
