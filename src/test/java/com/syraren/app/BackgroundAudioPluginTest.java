/*
 * Robolectric tests of the native parts the page relies on: vibration injected into the WebView,
 * the three permission requests and the background-audio service. Each test starts MainActivity
 * through MainActivityTest.start, drives the plugin as the page would through
 * Bridge.callPluginMethod, then reads the outcome from Robolectric shadows. Permission answers are
 * fed in by calling the activity's onRequestPermissionsResult directly, so the test chooses what
 * the system answers.
 */
package com.syraren.app;

import static android.Manifest.permission.*;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static com.syraren.app.MainActivityTest.pageFinished;
import static com.syraren.app.MainActivityTest.start;
import static com.syraren.app.MainActivityTest.web;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Vibrator;

import com.getcapacitor.Bridge;
import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVibrator;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class BackgroundAudioPluginTest {

    /**
     * Builds a call with no arguments and dispatches it by plugin name; the stub bridge invokes
     * the method at once, so the returned call already holds any result or error.
     */
    static PluginCall call(Bridge bridge, String method) {
        PluginCall call = new PluginCall(new JSObject());
        bridge.callPluginMethod("BackgroundAudio", method, call);
        return call;
    }

    @Test
    public void pageVibrationPlaysOnTheSystemVibrator() throws Exception {
        MainActivity activity = start(null);
        pageFinished(activity);
        // Once the page has finished loading, the last script run on the bridge WebView redefines
        // navigator.vibrate.
        assertTrue(shadowOf(web(activity)).getLastEvaluatedJavascript().startsWith("navigator.vibrate = "));

        // The interface object is looked up by its registered name, and its vibrate(String) method
        // is called reflectively, as the page's script would call it.
        Object nativeVibrate = shadowOf(web(activity)).getJavascriptInterface("_NativeVibrate");
        Method vibrate = nativeVibrate.getClass().getMethod("vibrate", String.class);
        vibrate.setAccessible(true);
        ShadowVibrator vibrator = shadowOf(activity.getSystemService(Vibrator.class));
        // Malformed JSON must neither vibrate nor throw; the failure is logged under the
        // MainActivity tag.
        vibrate.invoke(nativeVibrate, "[200,oops");
        assertFalse(vibrator.isVibrating());
        assertFalse(ShadowLog.getLogsForTag("MainActivity").isEmpty());

        vibrate.invoke(nativeVibrate, "[200,100,200]");
        // The page's [200,100,200] (on, off, on) gains a leading 0, because doVibrate reads index
        // 0 as the wait before the first vibration; a repeat of -1 plays the pattern once.
        assertArrayEquals(new long[] { 0, 200, 100, 200 }, vibrator.getPattern());
        assertEquals(-1, vibrator.getRepeat());
    }

    @Test
    public void permissionRequestsResolveWithTheSystemsAnswer() {
        MainActivity activity = start(null);
        // Each row holds the plugin method, the permission and request code expected, the grant
        // results fed back and the status the call must resolve with. The empty array the system
        // gives for a cancelled request must count as denied.
        Object[][] cases = {
            { "requestMicPermission", RECORD_AUDIO, 1002, new int[] { PERMISSION_GRANTED }, "granted" },
            { "requestCameraPermission", CAMERA, 1003, new int[] { PERMISSION_DENIED }, "denied" },
            { "requestNotificationPermission", POST_NOTIFICATIONS, 1004, new int[0], "denied" },
        };
        for (Object[] c : cases) {
            PluginCall call = call(activity.getBridge(), (String) c[0]);
            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            assertArrayEquals(new String[] { (String) c[1] }, asked.requestedPermissions);
            assertEquals(c[2], asked.requestCode);
            // The activity matches the request code to the pending call the plugin stored and
            // resolves it.
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, (int[]) c[3]);
            assertEquals(c[4], call.getResult().getString("status"));
        }
    }

    @Test
    public void backgroundAudioRunsAsForegroundServiceUntilStopped() {
        MainActivity activity = start(null);
        assertNotNull(call(activity.getBridge(), "start").getResult());
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(BackgroundAudioService.class.getName(), started.getComponent().getClassName());

        // Robolectric records startForegroundService without creating the service, so the test
        // builds it from the recorded intent and runs one start command itself.
        BackgroundAudioService service = Robolectric.buildService(BackgroundAudioService.class, started)
            .create().startCommand(0, 1).get();
        // The foreground notification must use the service's channel, and that channel must be
        // registered with the system.
        assertEquals(BackgroundAudioService.CHANNEL_ID, shadowOf(service).getLastForegroundNotification().getChannelId());
        assertNotNull(activity.getSystemService(NotificationManager.class)
            .getNotificationChannel(BackgroundAudioService.CHANNEL_ID));

        // stop resolves immediately and only asks the system to stop the service, so the test
        // checks the recorded stop intent.
        assertNotNull(call(activity.getBridge(), "stop").getResult());
        assertEquals(BackgroundAudioService.class.getName(),
            shadowOf(activity).getNextStoppedService().getComponent().getClassName());
    }
}
