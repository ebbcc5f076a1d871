/*
 * Opens the preferences screen from the main menu and checks how its checkboxes and vibration test
 * button act on the app. A ticked vibrate box makes the next boot vibrate for 1000 ms. The test
 * button enables or disables that box depending on whether the device has a vibrator. The vibrator
 * shadow reports the length of the last vibration, so 0 means none ran.
 */
package de.garsarex.bootanduptime.activities;

import static de.garsarex.bootanduptime.data.TestDevice.assertLatestDialog;
import static de.garsarex.bootanduptime.data.TestDevice.bootAt;
import static de.garsarex.bootanduptime.data.TestDevice.launchApp;
import static de.garsarex.bootanduptime.data.TestDevice.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import de.garsarex.bootanduptime.R;
import de.garsarex.bootanduptime.data.TestDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class MyPreferencesActivityTest {

  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * One shadow for the whole test, so setHasVibrator and getMilliseconds act on the vibrator
   * service the app gets.
   */
  private final ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));

  @After
  public void closeDatabase() {
    TestDevice.resetDatabase();
  }

  private MyPreferencesActivity openFromMainMenu() throws Exception {
    Activity main = launchApp();
    shadowOf(main).clickMenuItem(R.id.menu_option_preferences);
    return (MyPreferencesActivity) startNext(main);
  }

  /**
   * Looks a preference up by the key string behind a resource id; an unknown key gives null.
   */
  private static Preference pref(MyPreferencesActivity prefs, int keyId) {
    return prefs.findPreference(prefs.getString(keyId));
  }

  @Test
  public void tickedCheckboxMakesNextBootVibrate() throws Exception {
    MyPreferencesActivity prefs = openFromMainMenu();
    assertEquals(app.getString(R.string.pref_app_version, "1.0"), pref(prefs, R.string.prefkey_label_app_version).getTitle().toString());
    CheckBoxPreference notify = (CheckBoxPreference) pref(prefs, R.string.prefkey_show_notification_on_boot_finished);
    // Notifications are off by default, so the boot below must not post one.
    assertFalse(notify.isChecked());

    CheckBoxPreference vibrate = (CheckBoxPreference) pref(prefs, R.string.prefkey_vibrate_on_boot_finished);
    // Clicking through the preference screen toggles and stores the value, which the boot below
    // then acts on.
    vibrate.performClick(prefs.getPreferenceScreen());
    assertTrue(vibrate.isChecked());

    bootAt(10);
    assertEquals(1000, vibrator.getMilliseconds());
    assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
  }

  @Test
  public void vibrationTestEnablesOrDisablesTheCheckbox() throws Exception {
    MyPreferencesActivity prefs = openFromMainMenu();
    Preference testButton = pref(prefs, R.string.prefkey_button_vibration_test);
    Preference vibrate = pref(prefs, R.string.prefkey_vibrate_on_boot_finished);

    // Without a vibrator the button says so in a dialog, disables the vibrate box and runs no
    // vibration.
    vibrator.setHasVibrator(false);
    testButton.performClick(prefs.getPreferenceScreen());
    assertLatestDialog(R.string.dialog_title_no_vibrator, app.getString(R.string.dialog_message_vibrator_not_available));
    assertFalse(vibrate.isEnabled());
    assertEquals(0, vibrator.getMilliseconds());

    // Once a vibrator exists, the same click runs a 1000 ms test vibration and enables the box
    // again.
    vibrator.setHasVibrator(true);
    testButton.performClick(prefs.getPreferenceScreen());
    assertLatestDialog(R.string.dialog_title_info, app.getString(R.string.dialog_message_vibrator_was_run));
    assertTrue(vibrate.isEnabled());
    assertEquals(1000, vibrator.getMilliseconds());
  }
}
