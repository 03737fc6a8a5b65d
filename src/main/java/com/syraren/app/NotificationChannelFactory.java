package com.syraren.app;

import android.app.NotificationChannel;

public abstract class NotificationChannelFactory {

    /**
     * Create a NotificationChannel with the given parameters.
     * Equivalent to: NotificationChannel(id, name, importance)
     */
    public static NotificationChannel createChannel(String id, CharSequence name, int importance) {
        // NotificationChannel exists only on API 26 and later, so callers must check the SDK level
        // before calling this.
        return new NotificationChannel(id, name, importance);
    }
}
