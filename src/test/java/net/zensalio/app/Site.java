/*
 * Test helper that lets tests choose whether the check target is reachable, then start
 * MainActivity under Robolectric and wait for its outcome. online and offline set the host and
 * port system properties, so call one of them before launch. close releases the listening socket
 * afterwards.
 */
package net.zensalio.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

// Points InternetCheck at this machine: a socket that listens stands for the site online, a closed port for offline.
final class Site {

    private static ServerSocket listening;

    static void online() throws IOException {
        // Closing first keeps a repeated online call from leaking the socket it opened before.
        close();
        // Port 0 lets the system pick a free port, and the socket is bound to the loopback address
        // only.
        listening = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        pointAt(listening.getLocalPort());
    }

    static void offline() throws IOException {
        close();
        // This socket is bound only to obtain a free port and is closed when the try block ends,
        // so connections to that port are refused.
        try (ServerSocket closed = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            pointAt(closed.getLocalPort());
        }
    }

    static void close() throws IOException {
        if (listening != null) {
            listening.close();
            listening = null;
        }
    }

    private static void pointAt(int port) {
        System.setProperty("net.zensalio.app.check.host", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("net.zensalio.app.check.port", String.valueOf(port));
    }

    static Intent launcherIntent() {
        // PackageManager returns null here if the package declares no launcher activity.
        return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("net.zensalio.app");
    }

    static MainActivity launch(Intent intent) {
        // setup drives the activity through its lifecycle up to a visible, resumed state before
        // returning it.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    // Runs the main looper until done holds: the answer of a check arrives from another thread
    static void await(BooleanSupplier done) throws InterruptedException {
        // The wait gives up after 10000 ms; the first idle runs main-looper tasks that are already
        // queued, so an answer posted in time is seen without sleeping.
        long deadline = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            // The 5 ms pause gives the checking thread time to post its answer before the looper
            // runs again.
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
