/*
 * Stand-in for FirebaseMessagingService of com.google.firebase:firebase-messaging, which no registry
 * here serves; Firebase Cloud Messaging itself is a server that can't be had. A message is delivered
 * to the service as an Intent (action com.google.firebase.MESSAGING_EVENT) whose extras are its data;
 * the service hands it to onMessageReceived off the main thread, as the real one does.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /**
     * Any intent counts as a message here; Firebase dispatches by action.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        new Thread(() -> {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
            stopSelf(startId);
        }).start();
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
