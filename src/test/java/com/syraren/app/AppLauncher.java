package com.syraren.app;

import static com.syraren.app.MainActivityTest.idle;
import static com.syraren.app.MainActivityTest.loaded;
import static com.syraren.app.MainActivityTest.pageFinished;
import static com.syraren.app.MainActivityTest.splash;
import static com.syraren.app.MainActivityTest.start;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): starts MainActivity under Robolectric as a phone's launcher would, or
 * with the deep link in -Dlink, and prints what it shows. Surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void launch() {
        // Without -Dlink, link is null, which starts MainActivity with the launcher intent.
        MainActivity activity = start(System.getProperty("link"));
        WebView splash = splash(activity);
        System.out.println("plugins registered: " + activity.getBridge().plugins.keySet());
        System.out.println("splash overlay shown: " + shadowOf(splash).getLastLoadedUrl());
        System.out.println("page loaded: " + loaded(activity));
        // Robolectric's WebView never loads a page, so the page-finished callback is fired by
        // hand.
        pageFinished(activity);
        // 2500 ms covers the 1500 ms splash minimum plus the 700 ms before the overlay is removed.
        idle(2500);
        System.out.println("splash overlay removed: " + (splash.getParent() == null) + ", page shown: " + loaded(activity));
    }
}
