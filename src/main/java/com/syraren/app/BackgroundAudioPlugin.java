package com.syraren.app;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import androidx.core.content.ContextCompat;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

/**
 * Native services for the page: vibration, runtime permission requests and audio that goes on
 * while the app is in the background.
 */
@CapacitorPlugin(name = "BackgroundAudio")
public class BackgroundAudioPlugin extends Plugin {

    /**
     * Plays the timings once as a waveform: index 0 is the delay before the first vibration, then
     * on and off durations alternate.
     */
    public static void doVibrate(Context context, long[] timings) {
        // VibrationEffect exists only from API 26 (O); older releases take the same pattern
        // through the deprecated vibrate(long[], int). A repeat index of -1 plays the pattern
        // once. For example, {0, 200, 100, 200} waits 0 ms, vibrates 200, pauses 100 and vibrates
        // 200.
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createWaveform(timings, -1));
        } else {
            vibrator.vibrate(timings, -1);
        }
    }

    // Each request stores its call in MainActivity, whose onRequestPermissionsResult resolves it.
    @PluginMethod
    public void requestMicPermission(PluginCall call) {
        ((MainActivity) getActivity()).pendingMicPermissionCall = call;
        // Each permission has its own request code, so the answer can be matched to the call
        // stored for it. A second request before the answer replaces the stored call.
        getActivity().requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO }, 1002);
    }

    @PluginMethod
    public void requestCameraPermission(PluginCall call) {
        ((MainActivity) getActivity()).pendingCameraPermissionCall = call;
        getActivity().requestPermissions(new String[] { Manifest.permission.CAMERA }, 1003);
    }

    @PluginMethod
    public void requestNotificationPermission(PluginCall call) {
        ((MainActivity) getActivity()).pendingNotificationPermissionCall = call;
        getActivity().requestPermissions(new String[] { Manifest.permission.POST_NOTIFICATIONS }, 1004);
    }

    @PluginMethod
    public void start(PluginCall call) {
        // On API 26 and up this requires the service to call startForeground soon after, which
        // BackgroundAudioService does in onStartCommand. The call resolves at once, before the
        // service has run.
        ContextCompat.startForegroundService(getContext(), new Intent(getContext(), BackgroundAudioService.class));
        call.resolve();
    }

    @PluginMethod
    public void stop(PluginCall call) {
        getContext().stopService(new Intent(getContext(), BackgroundAudioService.class));
        call.resolve();
    }
}
