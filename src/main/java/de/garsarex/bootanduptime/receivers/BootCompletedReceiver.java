package de.garsarex.bootanduptime.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import de.garsarex.bootanduptime.R;
import de.garsarex.bootanduptime.activities.MyPreferencesActivity;
import de.garsarex.bootanduptime.auxi.NotificationUtil;
import de.garsarex.bootanduptime.auxi.VibratorUtil;
import de.garsarex.bootanduptime.data.MyDatabaseManager;
import de.garsarex.bootanduptime.types.IGlobalConstants;
import de.garsarex.bootanduptime.types.UptimeEventTypesEnum;

/**
 * This BroadcastReceiver reacts on the Intent "BootCompleted" and does following when this happens:
 * - Store the currently fired event and the time in the db table
 * - Vibration, if enabled in the preferences
 * - Querying the penultimate "BootCompleted" event from the db table
 * - Showing a notification that displays the last boot time and penultimate boot time, if enabled in the preferences
 */
public class BootCompletedReceiver extends BroadcastReceiver implements IGlobalConstants {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Both keep their initial values if the DB write throws, leaving dbManager null or
        // bootTimeSeconds 0.
        MyDatabaseManager dbManager = null;
        long bootTimeSeconds = 0;

        try {

            dbManager = MyDatabaseManager.getSingletonInstance(context);

            // Store the event in db table
            bootTimeSeconds = dbManager.insertUptimeMeasurement(UptimeEventTypesEnum.BOOT_COMPLETED);

        } catch (Exception ex) {
            Log.e(TAG4LOGGING, "Exception while writing event " + UptimeEventTypesEnum.BOOT_COMPLETED + " to DB table: " + ex);
        } // try


        // Vibration and notification still run even when the DB write above failed.
        boolean vibrate = MyPreferencesActivity.getPreference_VibrateOnBootFinished(context);

        // Vibrating - what else could we do?
        if (vibrate) {
            VibratorUtil.runVibrator(context);
        } // of if


        boolean showNoti = MyPreferencesActivity.getPreference_NotiOnBootFinished(context);

        // Showing a notification
        if (showNoti) {
            showNotification(dbManager, context, bootTimeSeconds);
        } // of if
    }

    protected void showNotification(MyDatabaseManager dbManager, Context context, long bootTimeSeconds) {
        // bootTimeSeconds is 0 here when the insert failed, so the title then shows 0.
        String notificationTitle = context.getString(R.string.notification_title, bootTimeSeconds);


        // Stays empty when no earlier boot was found, the query throws, or dbManager is null.
        String notiMessage = "";

        // Null when getSingletonInstance threw; then the penultimate boot time is not queried.
        if (dbManager != null) {
            // Querying penultimate boot time
            try {
                int penultimateBootTimeSeconds = dbManager.getPenultimateBootTime();

                // Only add a message when a previous boot time was found
                if (penultimateBootTimeSeconds > 0) {
                    // The value is passed as a String, so the message format must accept a string
                    // argument.
                    String penultimateBootTimeSecondsStr = penultimateBootTimeSeconds + "";
                    notiMessage = context.getString(R.string.notification_message, penultimateBootTimeSecondsStr);
                } // of if

            } catch (Exception ex) {
                Log.e(TAG4LOGGING, "Exception while querying penultimate boot time for notification: " + ex);
            } // try
        } // of if


        // Finally show the notification
        NotificationUtil.showNotificationWhenBootupCompleted(context, notificationTitle, notiMessage);
    }

} // of class
