/*
 * Robolectric tests of MainActivity's behaviour around its WebView: the splash overlay and its
 * timing, which deep links get loaded, downloads, capture permissions, the back button and the
 * in-app browser. The static helpers are shared with BackgroundAudioPluginTest and AppLauncher.
 * launch and start bring the activity up, then run the main looper once so posted work settles.
 * idle advances Robolectric's main-looper clock, which fires the activity's delayed steps. web,
 * loaded, splash and pageFinished read or drive the bridge WebView through its shadow.
 */
package com.syraren.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.WebView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsService;

import com.capacitorjs.plugins.browser.BrowserControllerActivity;
import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * This must equal server.url in the app's capacitor.config.json, which the bridge loads at
     * start; a rejected deep link must leave this page loaded.
     */
    static final String START_PAGE = "https://voiceapp.example";

    static ActivityController<MainActivity> launch(String link) {
        // A phone with no custom tabs browser; Robolectric would otherwise hand the Browser plugin a null service.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
        // No link means a launcher start; otherwise a VIEW intent carries the link, as the system
        // sends it for an app link.
        Intent intent = link == null ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // setup runs create, start, postCreate, resume and visible in turn.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // idle(0) runs the tasks already due on the main looper without moving the clock.
        idle(0);
        return controller;
    }

    static MainActivity start(String link) {
        return launch(link).get();
    }

    static void idle(long ms) {
        // Tasks due within ms run in order; later ones stay queued for the next call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static WebView web(MainActivity activity) {
        return activity.getBridge().getWebView();
    }

    static String loaded(MainActivity activity) {
        return shadowOf(web(activity)).getLastLoadedUrl();
    }

    /** The splash overlay: the decor view's last child. */
    static WebView splash(MainActivity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Relies on the overlay being added to the decor view after the content, which makes it
        // the last child.
        return (WebView) decor.getChildAt(decor.getChildCount() - 1);
    }

    /** What the WebView does once the page has loaded. */
    static void pageFinished(MainActivity activity) {
        // Robolectric's WebView never loads a page, so the test calls the client's onPageFinished
        // itself with the current URL.
        shadowOf(web(activity)).getWebViewClient().onPageFinished(web(activity), loaded(activity));
    }

    /**
     * notYet and gone are milliseconds from now: nothing may run on the splash before notYet, the
     * fade script must have run by gone, and 700 ms later the overlay must be detached and
     * destroyed. The idle calls add up, so the second one advances by gone - notYet.
     */
    static void assertSplashGoesAfter(WebView splash, long notYet, long gone) {
        idle(notYet);
        assertNull(shadowOf(splash).getLastEvaluatedJavascript());
        idle(gone - notYet);
        assertTrue(shadowOf(splash).getLastEvaluatedJavascript().contains("querySelectorAll('.bw')"));
        idle(700);
        assertNull(splash.getParent());
        assertTrue(shadowOf(splash).wasDestroyCalled());
    }

    @Test
    public void splashCoversStartPageUntilPageLoadsAndMinimumTimePasses() {
        MainActivity activity = start(null);
        // Both pages load at once: the splash page from the assets and, under it, the start page.
        assertEquals("file:///android_asset/splash.html", shadowOf(splash(activity)).getLastLoadedUrl());
        assertEquals(START_PAGE, loaded(activity));
        pageFinished(activity);
        // With the page finished at once, the splash still waits for its minimum time: nothing by
        // 1400 ms, the fade by 1500 ms.
        assertSplashGoesAfter(splash(activity), 1400, 1500);
    }

    @Test
    public void splashGoesAtTimeoutWithoutPageLoad() {
        // Without onPageFinished, the splash fades only at the timeout: not by 5900 ms, but by
        // 6000 ms.
        assertSplashGoesAfter(splash(start(null)), 5900, 6000);
    }

    @Test
    public void coldStartDeepLinkLoadsOnlyTheAppsHosts() {
        assertEquals("https://voiceapp.example/room/7", loaded(start("https://voiceapp.example/room/7")));
        assertEquals("https://www.voiceapp.example/a", loaded(start("https://www.voiceapp.example/a")));
        assertEquals(START_PAGE, loaded(start("https://m.voiceapp.example/room/7")));
    }

    @Test
    public void deepLinkWhileRunningLoadsOnlyTheAppsHosts() {
        ActivityController<MainActivity> controller = launch(null);
        // A link to another site reaching the running activity leaves the start page as the last
        // URL loaded.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://other.example/x")));
        idle(0);
        assertEquals(START_PAGE, loaded(controller.get()));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://voiceapp.example/x")));
        idle(0);
        assertEquals("https://voiceapp.example/x", loaded(controller.get()));
    }

    @Test
    public void downloadOpensTheUrlInAnotherApp() {
        MainActivity activity = start(null);
        shadowOf(web(activity)).getDownloadListener().onDownloadStart("https://voiceapp.example/a.mp3", "", "", "audio/mpeg", 1);
        // The download is handed to the system as a VIEW intent for its URL.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://voiceapp.example/a.mp3", view.getDataString());
        // A URL that no app handles must not crash the app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(web(activity)).getDownloadListener().onDownloadStart("https://files.example/a.mp3", "", "", "audio/mpeg", 1);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * A PermissionRequest that can be passed straight to the chrome client; it records what it
     * granted or whether it was denied.
     */
    static class CaptureRequest extends PermissionRequest {
        final String[] resources;
        String[] granted;
        boolean denied;

        CaptureRequest(String... resources) { this.resources = resources; }
        @Override public Uri getOrigin() { return Uri.parse(START_PAGE); }
        @Override public String[] getResources() { return resources; }
        @Override public void grant(String[] resources) { granted = resources; }
        @Override public void deny() { denied = true; }
    }

    @Test
    public void pageGetsAudioAndVideoCaptureOnly() {
        MainActivity activity = start(null);
        CaptureRequest mixed = new CaptureRequest(PermissionRequest.RESOURCE_AUDIO_CAPTURE,
            PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID, PermissionRequest.RESOURCE_VIDEO_CAPTURE);
        CaptureRequest other = new CaptureRequest(PermissionRequest.RESOURCE_MIDI_SYSEX);
        shadowOf(web(activity)).getWebChromeClient().onPermissionRequest(mixed);
        shadowOf(web(activity)).getWebChromeClient().onPermissionRequest(other);
        // From the mixed request only audio and video capture are granted, in request order, and
        // the rest are dropped without a denial; a request with neither is denied outright.
        assertArrayEquals(new String[] { PermissionRequest.RESOURCE_AUDIO_CAPTURE, PermissionRequest.RESOURCE_VIDEO_CAPTURE }, mixed.granted);
        assertFalse(mixed.denied);
        assertNull(other.granted);
        assertTrue(other.denied);
    }

    @Test
    public void backGoesBackInHistoryElseMovesTaskToBack() {
        MainActivity activity = start(null);
        // canGoBack decides which branch the back callback takes.
        shadowOf(web(activity)).setCanGoBack(true);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, shadowOf(web(activity)).getGoBackInvocations());
        assertFalse(shadowOf(activity).isTaskMovedToBack());

        shadowOf(web(activity)).setCanGoBack(false);
        activity.getOnBackPressedDispatcher().onBackPressed();
        // With no history, back moves the task behind others instead of finishing the activity.
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pageOpensUrlInTheInAppBrowser() {
        MainActivity activity = start(null);
        PluginCall open = new PluginCall(new JSObject().put("url", "https://help.example/faq"));
        // The Browser plugin first starts a controller activity, and only that activity, once
        // created, starts the custom tab.
        activity.getBridge().callPluginMethod("Browser", "open", open);
        Intent controller = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserControllerActivity.class.getName(), controller.getComponent().getClassName());
        // Robolectric records started activities without launching them, so the test creates the
        // controller itself.
        Robolectric.buildActivity(BrowserControllerActivity.class, controller).create();
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://help.example/faq", tab.getDataString());
        // The session extra marks the intent as a custom tabs intent, although no custom tabs
        // service could be bound.
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));
        assertNotNull(open.getResult());

        // An empty url must be rejected with this exact message.
        PluginCall empty = new PluginCall(new JSObject().put("url", ""));
        activity.getBridge().callPluginMethod("Browser", "open", empty);
        assertEquals("URL must not be empty", empty.getErrorMessage());
    }
}
