package net.zensalio.app;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

// Checks off the main thread whether a socket to the site opens, and hands the answer to accept() on the main thread.
// The system properties net.zensalio.app.check.host and net.zensalio.app.check.port point the check elsewhere.
public class InternetCheck {

    private static final int TIMEOUT_MS = 1500;

    public interface Consumer {
        void accept(boolean internet);
    }

    /**
     * The constructor returns at once; accept() runs later and always on the main looper, never on
     * the worker thread.
     */
    public InternetCheck(final Consumer consumer) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            // Blocks this worker thread for up to TIMEOUT_MS while the connect is tried.
            final boolean internet = isReachable();
            mainHandler.post(() -> consumer.accept(internet));
        }).start();
    }

    private static boolean isReachable() {
        String host = System.getProperty("net.zensalio.app.check.host", "www.zensalio.net");
        // Integer.getInteger falls back to 443 when the property is unset or not a number.
        int port = Integer.getInteger("net.zensalio.app.check.port", 443);
        try (Socket socket = new Socket()) {
            // Any IOException, an unknown host or a timeout included, reads as no internet.
            socket.connect(new InetSocketAddress(host, port), TIMEOUT_MS);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
