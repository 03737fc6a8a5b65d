// Stand-in for Capacitor's native bridge: colours written as on the web.
package com.getcapacitor.util;

import android.graphics.Color;

public class WebColor {
    /** #RRGGBB or #RRGGBBAA (alpha last, as in CSS) to an Android colour. */
    public static int parseColor(String color) {
        if (color.length() == 9) color = "#" + color.substring(7) + color.substring(1, 7);
        return Color.parseColor(color);
    }
}
