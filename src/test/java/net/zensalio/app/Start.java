package net.zensalio.app;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

// Starts the app as Android's launcher does, with Robolectric as its host, and prints what the screen shows.
// -Dstart.offline=true starts it with the site out of reach.
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // Boolean.getBoolean reads a system property, so leaving it out, or any value but "true",
        // starts online.
        if (Boolean.getBoolean("start.offline")) {
            Site.offline();
        } else {
            Site.online();
        }
        WebView webView = Site.launch(Site.launcherIntent()).findViewById(R.id.activity_main_webview);
        // Waits until a page load or a dialog appears; if both have, the dialog is what gets
        // printed.
        Site.await(() -> shadowOf(webView).getLastLoadedUrl() != null || ShadowAlertDialog.getLatestAlertDialog() != null);
        if (ShadowAlertDialog.getLatestAlertDialog() != null) {
            System.out.println("Dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        } else {
            System.out.println("WebView loads: " + shadowOf(webView).getLastLoadedUrl());
        }
        Site.close();
    }
}
