/*
 * Starts MyFirebaseMessagingService with a message intent and reads back what it posts. The helper
 * builds the message, runs the service until it stops itself, and returns every notification
 * posted so far. One test serves an image from a local HTTP server and checks the posted
 * notification's channel, texts, picture style and tap target. The other test turns notifications
 * off in the default preferences and expects nothing to be posted.
 */
package net.zensalio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private static final String ARTICLE = "https://www.zensalio.net/gwr/2020/05/freiheit/";

    // Delivers a message as Firebase does and waits until the service is done with it
    private static List<Notification> deliver(String image) throws Exception {
        // Title, body and url travel as intent extras under the MESSAGING_EVENT action. The image
        // extra is added only when given.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("title", "Neue Ausgabe").putExtra("body", "Jetzt lesen").putExtra("url", ARTICLE);
        if (image != null) {
            message.putExtra("image", image);
        }
        // startCommand(0, 1) passes no flags and start id 1.
        ServiceController<MyFirebaseMessagingService> controller =
                Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        // The wait ends once the service stops itself, so any background work it did before
        // stopping has finished.
        Site.await(() -> shadowOf(controller.get()).isStoppedBySelf());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void messagePostsNotificationThatOpensItsPage() throws Exception {
        // These are the bytes served as the notification image.
        byte[] png = Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
        // Port 0 asks for a free port on loopback. getAddress().getPort() reads it back to build
        // the image URL.
        HttpServer images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        images.createContext("/bild.png", exchange -> {
            // The header gives the exact length before the body is written. Closing the exchange
            // ends the response.
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        images.start();
        List<Notification> posted;
        try {
            posted = deliver("http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                    + images.getAddress().getPort() + "/bild.png");
        } finally {
            // The server stops in finally, so it is shut down even if deliver throws.
            images.stop(0);
        }

        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("gwr_channel_01", notification.getChannelId());
        assertEquals("Neue Ausgabe", notification.extras.getString(Notification.EXTRA_TITLE));
        // The body appears as the summary text of a BigPictureStyle notification on the message's
        // channel.
        assertEquals("Jetzt lesen", notification.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
        assertEquals(Notification.BigPictureStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));

        // Tapping the notification opens MainActivity with the message url as push_url.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(ARTICLE, tap.getStringExtra("push_url"));
    }

    @Test
    public void nothingIsPostedWhenNotificationsAreOff() throws Exception {
        // With notification_status false in the default preferences, a message without an image
        // posts nothing.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("notification_status", false).apply();

        assertTrue(deliver(null).isEmpty());
    }
}
