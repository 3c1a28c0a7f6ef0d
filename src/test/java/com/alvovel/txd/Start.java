/*
 * A runnable test that launches MainActivity on Robolectric, waits for the network dialog, and
 * prints that dialog, the URL loaded into the game WebView and the class of the JavaScript bridge.
 */
package com.alvovel.txd;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the app on Robolectric and prints what its screen shows: mvn -B -q test -Dtest=Start */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        // Drives the lifecycle step by step through to visible, so the WebView is attached before
        // it is read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
        AlertDialog dialog = Launched.networkDialog();
        // The dialog is null when none shows within the poll's roughly 10 s; then only the WebView
        // lines print.
        if (dialog != null) {
            ShadowAlertDialog shown = shadowOf(dialog);
            System.out.println("dialog:  " + shown.getTitle() + " / " + shown.getMessage());
        }
        WebView web = activity.findViewById(R.id.by_myWeb);
        System.out.println("by_myWeb loaded: " + shadowOf(web).getLastLoadedUrl());
        Object bridge = shadowOf(web).getJavascriptInterface("alvovelNative");
        // Prints null when no bridge is registered under alvovelNative.
        System.out.println("alvovelNative: " + (bridge == null ? null : bridge.getClass().getName()));
    }
}
