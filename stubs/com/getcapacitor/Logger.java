// Stand-in for Capacitor's native bridge: its log.
package com.getcapacitor;

import android.util.Log;

public class Logger {
    public static void error(String tag, String message, Throwable e) {
        Log.e(tag, message, e);
    }
}
