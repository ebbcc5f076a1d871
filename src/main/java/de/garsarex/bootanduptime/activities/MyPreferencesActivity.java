package de.garsarex.bootanduptime.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;

import de.garsarex.bootanduptime.R;
import de.garsarex.bootanduptime.auxi.DialogUtil;
import de.garsarex.bootanduptime.auxi.VibratorUtil;
import de.garsarex.bootanduptime.types.IGlobalConstants;

//===============================================================================================================================
/**
 * Preferences for this app.
 *
 *
 * 
 */
public class MyPreferencesActivity
    extends PreferenceActivity
    implements IGlobalConstants, Preference.OnPreferenceClickListener
{
  /** Element used to interrogate whether the vibration feature is available. */
  protected Preference _preferenceButton_TestVibrator = null;
  /** Element that is used to toggle behaviour (vibrate on boot completed or not). */
  protected Preference _preferenceCheckbox_VibrateOnBootCompleted = null;

  //-----------------------------------------------------------------------------------------------------------------------------
  @Override
  public void onCreate (Bundle bundle)
  {
    super.onCreate (bundle);

    // This must run before findPreference() below, which only finds keys defined in this resource.
    this.addPreferencesFromResource(R.xml.prefs_screen);

    // Register event handler for button "test if vibrator is available".
    String prefKeyString = this.getString(R.string.prefkey_button_vibration_test);
    _preferenceButton_TestVibrator = this.findPreference(prefKeyString);
    // Only the test button gets this listener. onPreferenceClick() relies on that to identify the
    // button.
    _preferenceButton_TestVibrator.setOnPreferenceClickListener(this);

    prefKeyString = this.getString(R.string.prefkey_vibrate_on_boot_finished);
    // The checkbox is kept so the vibrator test can enable or disable it.
    _preferenceCheckbox_VibrateOnBootCompleted = this.findPreference(prefKeyString);

    this.displayAppVersion();
  }

  //-----------------------------------------------------------------------------------------------------------------------------
  /**
   * Display app's version in some preference item.
   *
   */
  protected void displayAppVersion()
  {
    try
    {
      // getPackageInfo() throws if the package is not found. The catch below only logs that.
      String appVersionStr = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;

      String prefKey = this.getString(R.string.prefkey_label_app_version);

      Preference preferenceAppVersion =  this.findPreference(prefKey);

      // If the key is missing from the preference screen, the title stays unchanged instead of
      // failing.
      if (preferenceAppVersion != null)
      {
        // Default label text already contains "%s" so there is no need to concatenate stuff by hand.
        String stringWithAppVersion = this.getString(R.string.pref_app_version, appVersionStr);
        preferenceAppVersion.setTitle(stringWithAppVersion);
      }
    }
    catch (Exception ex)
    {
      // Errors are only logged, not displayed to the end user.
      Log.e(TAG4LOGGING, "Exception when trying to retrieve app's version string: " + ex);
    }
  }

  //-----------------------------------------------------------------------------------------------------------------------------
  @Override
  public boolean onPreferenceClick(Preference pref)
  {
    boolean returnValue = true;

    // Identity comparison works because this same object was registered as listener in onCreate().
    if (pref == _preferenceButton_TestVibrator)
    {
      // Check if device can vibrate at all.
      VibratorUtil.HasVibratorCheckResultEnum res = VibratorUtil.checkIfHasVibrator(this);
      if (res == VibratorUtil.HasVibratorCheckResultEnum.NO_VIBRATOR)
      {
        DialogUtil.showDialog(this, this.getString(R.string.dialog_title_no_vibrator), this.getString(R.string.dialog_message_vibrator_not_available));
        // Disable the checkbox - if device cannot vibrate, it cannot be enabled.
        _preferenceCheckbox_VibrateOnBootCompleted.setEnabled(false);
      }
      else
      {
        // Try call vibrator
        VibratorUtil.runVibrator(this);
        // Show that vibration was run.
        String dialogTitle = this.getString(R.string.dialog_title_info);
        String infoMessage = this.getString(R.string.dialog_message_vibrator_was_run);
        DialogUtil.showDialog(this, dialogTitle, infoMessage);
        // Enable checkbox.
        _preferenceCheckbox_VibrateOnBootCompleted.setEnabled(true);
      }
    }
    else
    {
      Log.w(TAG4LOGGING, "Event handler for preferences buttons was invoked by unexpected preference: " + pref);
      // Returning false tells the framework the click was not handled here.
      returnValue = false;
    }

    return returnValue;
  }

  //-----------------------------------------------------------------------------------------------------------------------------
  protected static SharedPreferences getSharedPreferences(Context context)
  {
    // This is the default file the preference screen writes to, so values read here match what the
    // user set on that screen.
    return PreferenceManager.getDefaultSharedPreferences(context);
  }

  //-----------------------------------------------------------------------------------------------------------------------------
  /**
   * Return if the phone should make a short vibration on BOOT_COMPLETED event.
   *
   * @param  context  Context needed for read access to preferences.
   * @return  Returns TRUE in case the phone should make a short vibration, FALSE if not.
   */
  public static boolean getPreference_VibrateOnBootFinished(Context context)
  {
    SharedPreferences prefs = getSharedPreferences(context);

    String prefKey = context.getString(R.string.prefkey_vibrate_on_boot_finished);

    // Falls back to false while no value is stored under this key.
    return prefs.getBoolean(prefKey, false);
  }

  //-----------------------------------------------------------------------------------------------------------------------------
  /**
   * Return if a notification should be shown on BOOT_COMPLETED event.
   *
   * @param  context  Context needed for read access to preferences.
   * @return  Returns TRUE in case a notification should be shown, FALSE if not.
   */
  public static boolean getPreference_NotiOnBootFinished(Context context)
  {
    SharedPreferences prefs = getSharedPreferences(context);

    String prefKey = context.getString(R.string.prefkey_show_notification_on_boot_finished);

    // Falls back to false while no value is stored under this key.
    return prefs.getBoolean(prefKey, false);
  }

}
//EOF
