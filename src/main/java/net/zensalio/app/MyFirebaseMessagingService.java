/*
 * Receives Firebase push messages and turns each one into a system notification unless the user
 * has switched notifications off. onMessageReceived reads title, body, image and url from the data
 * payload and passes them to sendNotification. sendNotification builds an intent back into
 * MainActivity that carries the url and makes sure the notification channel exists on Android O
 * and later. It then applies the sound, vibration and image settings from the default shared
 * preferences and posts the notification. One random number serves as both the PendingIntent
 * request code and the notification id.
 */
package net.zensalio.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{

	 @Override
	 public void onMessageReceived(RemoteMessage remoteMessage)
	 {

		// The switch defaults to true, so notifications show until the user turns them off.
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("notification_status", true))
		{

		   // Get push data
		   Map<String, String> data = remoteMessage.getData();
		   // Any key absent from the data payload yields null, which is passed on unchanged to the
		   // builder and the intent extra.
		   String title = data.get("title");
		   String message = data.get("body");
		   String image = data.get("image");
		   String url = data.get("url");

		   // Show notification
		   sendNotification(title, message, image, url);
		}
	 }

	 private void sendNotification(String title, String message, String img, String url)
	 {
		Intent myIntent = new Intent(this, MainActivity.class);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
		          Intent.FLAG_ACTIVITY_CLEAR_TOP);
		myIntent.putExtra("push_url", url);

		// Generate random intent id
		Random r = new Random();
		// nextInt(8999) plus 1000 gives an id from 1000 to 9998, and distinct ids keep separate
		// notifications and their PendingIntents from replacing each other.
		int randomIntent = r.nextInt(9999 - 1000) + 1000;

		boolean ressortSound;
		boolean ressortVibrate;

		// Preference
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		ressortSound = sp.getBoolean("notification_tone", true);
		ressortVibrate = sp.getBoolean("notification_vibrate", false);


		NotificationManager notificationManager = (NotificationManager)
				   getSystemService(Context.NOTIFICATION_SERVICE);

		// New notification channel
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){


		   int importance = NotificationManager.IMPORTANCE_HIGH;
		   // The builder below must use this same channel id for the notification to land in this
		   // channel.
		   NotificationChannel notificationChannel = new NotificationChannel("gwr_channel_01", "Push Nachrichten", importance);


		   AudioAttributes audioAttributes = new AudioAttributes.Builder()
					 .setUsage(AudioAttributes.USAGE_NOTIFICATION)
					 .build();
		   notificationChannel.setSound(Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.notification), audioAttributes);




		   notificationChannel.enableVibration(true);
		   notificationChannel.enableLights(true);
		   notificationChannel.setLightColor(Color.BLUE);
				 notificationManager.createNotificationChannel(notificationChannel);

		}

		PendingIntent contentIntent = PendingIntent.getActivity(this, randomIntent, myIntent,
				   PendingIntent.FLAG_UPDATE_CURRENT);


		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "gwr_channel_01")
				   .setContentTitle(title)
				   .setStyle(new NotificationCompat.BigTextStyle()
							 .bigText(message))
				   .setSmallIcon(R.drawable.ic_not_icon).setAutoCancel(true).setLights(Color.BLUE, 1200, 2400).setContentIntent(contentIntent);

		// Sounds
		String ringtone = sp.getString("notification_ringtone", "");
		if (ringtone != null && !ringtone.isEmpty()) {
		   builder.setSound(Uri.parse(ringtone));
		} else {
		   // This fallback applies up to and including API 26; from 26 on, the sound set on the
		   // channel above is what plays.
		   if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O)
		   {
			  builder.setSound(Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.notification));
		   }
		}

		// Sound switched off
		if (!ressortSound) {
		   // Runs after the ringtone choice, so a disabled tone overrides any sound chosen above.
		   builder.setSound(null);
		}

		// Vibration
		if (ressortVibrate) {
		   long[] vibrate = {1000,1000,1000,1000,1000};
		   builder.setVibrate(vibrate);
		}

		 // Image
		 URL url_value;
		 Bitmap bitmap_not;
		try
		{
		   // Downloads the image synchronously on the service's worker thread. On success,
		   // BigPictureStyle replaces the big-text style; on IOException, the text-only
		   // notification is still posted.
		   if (img != null && !"".equals(img))
		   {
			  url_value = new URL(img);
			  bitmap_not = BitmapFactory.decodeStream(url_value.openConnection().getInputStream());
			  builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap_not).setBigContentTitle(title).setSummaryText(message));
		   }
		}
		catch (IOException e)
		{
		   e.printStackTrace();
		}

		notificationManager.notify(randomIntent, builder.build());
	}
}
