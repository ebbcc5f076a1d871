/*
 * Sends BOOT_COMPLETED through TestDevice.bootAt and checks what the receiver leaves behind. Each
 * boot stores one row with the uptime, wall-clock time and time zone. Only when the preferences
 * are switched on does it also vibrate for 1000 ms and post a notification. The notification names
 * this boot's uptime and, from the second boot on, the previous one.
 */
package de.garsarex.bootanduptime.receivers;

import static de.garsarex.bootanduptime.data.TestDevice.bootAt;
import static de.garsarex.bootanduptime.data.TestDevice.launchApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.widget.TextView;

import de.garsarex.bootanduptime.MainActivity;
import de.garsarex.bootanduptime.R;
import de.garsarex.bootanduptime.data.MyDatabaseManager;
import de.garsarex.bootanduptime.data.TestDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class BootCompletedReceiverTest {

  private final Application app = RuntimeEnvironment.getApplication();

  @After
  public void closeDatabase() {
    TestDevice.resetDatabase();
  }

  private List<Notification> notifications() {
    return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
  }

  private long vibratedMillis() {
    return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
  }

  @Test
  public void bootIsStoredAndNothingElseByDefault() throws Exception {
    // The stored time is in wall-clock seconds, so it must fall between these two readings taken
    // around the boot.
    long before = System.currentTimeMillis() / 1000;
    bootAt(12);
    long after = System.currentTimeMillis() / 1000;

    Cursor row = MyDatabaseManager.getSingletonInstance(app).getReadableDatabase()
        .rawQuery("SELECT uptime_secs, event_type, datetime_utc, timezone_id FROM uptime_measurements", null);
    assertEquals(1, row.getCount());
    row.moveToFirst();
    assertEquals(12, row.getInt(0));
    assertEquals(1, row.getInt(1));
    assertTrue(row.getLong(2) >= before && row.getLong(2) <= after);
    // The zone is stored by its id, here the default zone of the test JVM.
    assertEquals(TimeZone.getDefault().getID(), row.getString(3));
    row.close();

    assertEquals(0, notifications().size());
    assertEquals(0, vibratedMillis());
    // The main screen counts the stored boot, so the row is visible to the app's own query.
    MainActivity main = (MainActivity) launchApp();
    assertEquals("1", ((TextView) main.findViewById(R.id.textview_number_records)).getText().toString());
  }

  @Test
  public void bootVibratesAndNotifiesWithPreviousBootWhenSwitchedOn() throws Exception {
    // apply updates the in-memory preferences at once, so the receiver already sees both switches
    // on the first boot.
    PreferenceManager.getDefaultSharedPreferences(app).edit()
        .putBoolean(app.getString(R.string.prefkey_vibrate_on_boot_finished), true)
        .putBoolean(app.getString(R.string.prefkey_show_notification_on_boot_finished), true)
        .apply();

    bootAt(10);
    assertEquals(1000, vibratedMillis());
    Notification first = notifications().get(0);
    assertEquals(app.getString(R.string.notification_title, 10L), first.extras.getString(Notification.EXTRA_TITLE));
    // The first boot has no earlier one, so the message is empty.
    assertEquals("", first.extras.getString(Notification.EXTRA_TEXT));
    // Tapping the notification opens the main screen.
    assertEquals(MainActivity.class.getName(), shadowOf(first.contentIntent).getSavedIntent().getComponent().getClassName());

    bootAt(25);
    // Still one notification: the second boot's replaces the first rather than adding another.
    assertEquals(1, notifications().size());
    Notification second = notifications().get(0);
    assertEquals(app.getString(R.string.notification_title, 25L), second.extras.getString(Notification.EXTRA_TITLE));
    // The message quotes the previous boot's uptime, 10.
    assertEquals(app.getString(R.string.notification_message, "10"), second.extras.getString(Notification.EXTRA_TEXT));
  }
}
