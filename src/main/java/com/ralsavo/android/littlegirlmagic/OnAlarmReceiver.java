package com.ralsavo.android.littlegirlmagic;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

/**
 * {@link BroadcastReceiver} for the sending of notifications triggered by an alarm
 */
public class OnAlarmReceiver extends BroadcastReceiver {

	//notification ID
	private final int NOTIFICATION_ID = 1;

	/**
	 * Channel settings are fixed once the channel exists, so changing its sound or importance
	 * needs a new channel id.
	 */
	private final String CHANNEL_ID = "lgm_channel_05";

	private final String CHANNEL_NAME = "Girl Magic Adopter notification";

	private NotificationManager mNotificationMngr;
	private Context appCtxt;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Reads the same "LGM_DATA" file that PrefsBackupAgent backs up; sound is on unless
        // CONF_SOUNDS is exactly "OFF".
        try {

	        //save context
	        appCtxt = context;

	        //get prefs
	        SharedPreferences settings = context.getSharedPreferences("LGM_DATA", Context.MODE_PRIVATE);
	        //get sounds preference
	        String confSounds = settings.getString("CONF_SOUNDS", "ON");

	        //- create notification + text
	        showNotification(!confSounds.equals("OFF"));

        } catch (Exception ex) {
            // Failures are logged and not rethrown, so a bad alarm never crashes the receiver.
            Log.e("OnAlarmReceiver", "Exception in onReceive", ex);
        }
    }

	/*
	*
	*
	* show notification <br/>
      * Get notification manager
      * <br/>
      * Prepare notification
      * <br/>
      * Set extra to differentiate notification start and app launch
      * <br/>
      * Set 'pending' intent
      * <br/>
      * Create the notification builder
      * <br/>
      * Send the notification
	*/
	private void showNotification(boolean playSound) {

		try {
			// Get notification manager
			mNotificationMngr = (NotificationManager) appCtxt.
					getSystemService(Context.NOTIFICATION_SERVICE);

			// Prepare notification (open the main activity)
			Intent repeatingIntent = new Intent(appCtxt, Main.class);
			//we need to pass this extra in order to differentiate notification start and app launch.
			repeatingIntent.putExtra(appCtxt.getPackageName() + ".fromNotification", true);

			// Needed because the activity is started from outside any existing task.
			repeatingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // FLAG_IMMUTABLE exists only from API 23; older versions get no flags.
            int flag= 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flag = PendingIntent.FLAG_IMMUTABLE;
            }
            PendingIntent pendRepeatingIntent = PendingIntent.getActivity(appCtxt, 0, repeatingIntent, flag);


			//notification sound
			Uri uri = Uri.parse("android.resource://" + appCtxt.getPackageName() + "/" + R.raw.notify);

			Resources res = appCtxt.getResources();
			//for devices >= 8.0 build and create a channel
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
				// On API 26 and later the channel, not the builder, decides sound and lights.
				// Creating an existing channel again does not change its sound, so the playSound
				// value at first creation sticks.
				NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
						CHANNEL_NAME,
						NotificationManager.IMPORTANCE_HIGH);

				channel.enableLights(true);
				channel.setLightColor(Color.WHITE);
				channel.setDescription(res.getString(R.string.yourdaughterishungry));

				if(playSound) {
					channel.setSound(uri, new AudioAttributes.Builder()
							.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
							.setUsage(AudioAttributes.USAGE_NOTIFICATION)
							.build());
					channel.setShowBadge(true);
				} else {
					channel.setSound(null, null);
				}
				mNotificationMngr.createNotificationChannel(channel);
			}

			// Create the notification builder and build the notification
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(appCtxt, CHANNEL_ID);
			mBuilder.setContentIntent(pendRepeatingIntent);

			mBuilder.setSmallIcon(R.drawable.notification_icon);

			//set sound
			if(playSound) {
				// Takes effect only below API 26.
				mBuilder.setSound(uri);
			}
			mBuilder.setLights(Color.WHITE, 1000, 1000);

			mBuilder.setWhen(System.currentTimeMillis());
			mBuilder.setShowWhen(true);
			mBuilder.setAutoCancel(true);
			mBuilder.setContentTitle(res.getString(R.string.appName));
			mBuilder.setContentText(res.getString(R.string.hungryGirlNotification));
			// Posting with the fixed NOTIFICATION_ID replaces any earlier notification still on
			// screen.
			Notification notification = mBuilder.build();

			// Send the notification
			mNotificationMngr.notify(NOTIFICATION_ID, notification);

		} catch (Exception ex) {
			Log.e("OnAlarmReceiver", "Exception in showNotification", ex);
		}

	}

}
