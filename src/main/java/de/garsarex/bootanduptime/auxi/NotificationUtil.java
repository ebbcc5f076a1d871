/*
 * Posts a notification with the caller's title and text that opens the main activity when tapped.
 */
package de.garsarex.bootanduptime.auxi;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import de.garsarex.bootanduptime.MainActivity;
import de.garsarex.bootanduptime.types.IGlobalConstants;

public class NotificationUtil implements IGlobalConstants {


	// constants
	protected static final int NOTIFICATION_ID__BOOTUP_FINISHED = 123;


	// methods
	public static void showNotificationWhenBootupCompleted(final Context context, String title,
			String displayText) {

		NotificationManager notiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Without the service, an error is only logged and nothing is shown.
		if (notiManager == null) {
			// should never happen
			Log.e (
			 TAG4LOGGING,
			 "Obtained null reference for notification service."
			);
		} else {
			Intent intent = new Intent(context, MainActivity.class);
			// An activity started from a context that is not an activity needs NEW_TASK.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pendingIntent = PendingIntent.getActivity(
			 context,
			 0,
			 intent,
			 0
			);

			NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(context);

			notiBuilder.setContentTitle(title);
			notiBuilder.setContentText(displayText);
			notiBuilder.setSmallIcon(android.R.drawable.ic_menu_info_details);
			notiBuilder.setContentIntent(pendingIntent);

			Notification notification = notiBuilder.build();

			// Reusing the fixed id replaces an earlier notification from this method instead of
			// adding a second one.
			notiManager.notify(NOTIFICATION_ID__BOOTUP_FINISHED, notification);
		}
	}


}
