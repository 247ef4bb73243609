package net.zensalio.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetAddress;
import java.net.ServerSocket;

// Starts the app as Android's launcher does, with Robolectric as its host, and prints what the screen shows.
// -Dstart.offline=true starts it with the site out of reach.
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        ServerSocket site = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        System.setProperty("net.zensalio.app.check.host", site.getInetAddress().getHostAddress());
        System.setProperty("net.zensalio.app.check.port", String.valueOf(site.getLocalPort()));
        if (Boolean.getBoolean("start.offline")) {
            site.close();
        }
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("net.zensalio.app");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        WebView webView = activity.findViewById(R.id.activity_main_webview);
        long deadline = System.currentTimeMillis() + 10000;
        while (shadowOf(webView).getLastLoadedUrl() == null && ShadowAlertDialog.getLatestAlertDialog() == null
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (ShadowAlertDialog.getLatestAlertDialog() != null) {
            System.out.println("Dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        } else {
            System.out.println("WebView loads: " + shadowOf(webView).getLastLoadedUrl());
        }
        site.close();
    }
}
