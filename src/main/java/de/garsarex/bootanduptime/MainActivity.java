package de.garsarex.bootanduptime;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import de.garsarex.bootanduptime.activities.HelpActivity;
import de.garsarex.bootanduptime.activities.MyPreferencesActivity;
import de.garsarex.bootanduptime.activities.ValueListActivity;
import de.garsarex.bootanduptime.auxi.DialogUtil;
import de.garsarex.bootanduptime.auxi.ExportUtil;
import de.garsarex.bootanduptime.auxi.IntentUtil;
import de.garsarex.bootanduptime.data.EventAggregatesWrapper;
import de.garsarex.bootanduptime.data.MyDatabaseManager;
import de.garsarex.bootanduptime.types.IGlobalConstants;
import de.garsarex.bootanduptime.types.UptimeEventTypesEnum;

import java.io.File;

//===============================================================================================================================
/**
 * Main activity.
 *
 *
 * 
 */
@TargetApi(25)
public class MainActivity
    extends AppCompatActivity
    implements IGlobalConstants
{
  // Display views for content.
  protected TextView _textviewNumRecord = null;
  protected TextView _textviewDateFirstRecord = null;
  protected TextView _textviewMinValue = null;
  protected TextView _textviewMaxValue = null;
  protected TextView _textviewAvgValue = null;
  protected TextView _textviewStddevValue = null;
  protected TextView _textviewBoottimeLast = null;
  protected TextView _textviewDiffMaxMin = null;

  /** Constant used in permission request. */
  protected static final int REQUEST_CODE_FOR_WRITE_EXTERNAL_STORAGE_PERMISSION = 123;

  protected static final String PERMISSION_WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

  /** Aggregated values about the records we have. */
  protected EventAggregatesWrapper _aggregatesWrapper = null;

  //-----------------------------------------------------------------------------------------------------------------------------
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    setTitle(getString(R.string.app_name));

    // Initialize all view components.
    _textviewNumRecord = (TextView) findViewById(R.id.textview_number_records);
    _textviewDateFirstRecord =(TextView) findViewById(R.id.textview_date_first_record);
    _textviewMinValue = (TextView) findViewById(R.id.textview_boottime_min);
    _textviewMaxValue = (TextView) findViewById(R.id.textview_boottime_max);
    _textviewDiffMaxMin = (TextView) findViewById(R.id.textview_diff_max_min);
    _textviewAvgValue = (TextView) findViewById(R.id.textview_average_value);
    _textviewStddevValue = (TextView) findViewById(R.id.textview_standarddeviation);
    // All text views must be bound before displayValues() runs below, because it writes into every
    // one of them.
    _textviewBoottimeLast = (TextView) findViewById(R.id.textview_most_recent_value);

    // Display content.
    displayValues();

    // Define tool bar.
    Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
    setSupportActionBar(myToolbar);
    // This is called after setSupportActionBar(), so the action bar it returns is the toolbar from
    // this layout.
    getSupportActionBar().show();
  }

  //-----------------------------------------------------------------------------------------------------------------------------
  /**
   * Query the DB, put content into the corresponding views.
   * Errors are logged and shown in an error dialog.
   *
   *
   */
  protected void displayValues()
  {
    try
    {
      MyDatabaseManager dbManager = MyDatabaseManager.getSingletonInstance(this);
      _aggregatesWrapper = dbManager.getAggregatesForEventType(UptimeEventTypesEnum.BOOT_COMPLETED);
      // Prefixing "" turns the count into a String. setText(int) would instead look the number up
      // as a string resource ID.
      _textviewNumRecord.setText("" + _aggregatesWrapper.getNumRecords());

      // Check if we have any records.
      if (_aggregatesWrapper.hasRecords())
      {
        // The leading space separates number and unit. For example, a min value of 42 is shown as
        // 42, a space, then the unit text.
        String secondsString = " " + getString(R.string.unit_seconds);

        _textviewMinValue.setText(_aggregatesWrapper.getMinValue() + secondsString);
        _textviewMaxValue.setText(_aggregatesWrapper.getMaxValue() + secondsString);
        _textviewDiffMaxMin.setText(_aggregatesWrapper.getDiff() + secondsString);
        _textviewAvgValue.setText(_aggregatesWrapper.getAvgValue() + secondsString);
        _textviewDateFirstRecord.setText(_aggregatesWrapper.getDateOfFirstRecordAsString());

        // Display standard deviation.
        double stdDev = dbManager.calcStdDev(UptimeEventTypesEnum.BOOT_COMPLETED);
        _textviewStddevValue.setText("" + stdDev);
        // The wrapper keeps the deviation as an int, so the fraction is cut off (4.9 becomes 4).
        // showListWithAllValues() passes this truncated value to the value list, which uses it for
        // the outlier borders.
        _aggregatesWrapper.setStdDevValue((int) stdDev);

        // Display most recent value.
        int lastValue = dbManager.getLastValue(UptimeEventTypesEnum.BOOT_COMPLETED);
        _textviewBoottimeLast.setText(lastValue + secondsString);
      }
      else
      {
        // So there are no records.
        String naLabel = getString(R.string.label_na);
        _textviewMinValue.setText(naLabel);
        _textviewMaxValue.setText(naLabel);
        _textviewAvgValue.setText(naLabel);
        _textviewDateFirstRecord.setText(naLabel);
        _textviewStddevValue.setText(naLabel);
        _textviewBoottimeLast.setText(naLabel);
      }
    }
    catch (Exception ex)
    {
      // Any failure in the queries above ends here. Views not yet set when the exception occurs
      // keep their previous text.
      String errorMsgString = getString(R.string.exception_boot_completed, ex.toString());
      Log.e(TAG4LOGGING, errorMsgString);
      DialogUtil.showErrorDialog(this, errorMsgString);
    }
  }

  //-----------------------------------------------------------------------------------------------------------------------------
  public void showGraphicalAnalyses()
  {
    DialogUtil.showDialog(this, getString(R.string.dialog_title_info), getString(R.string.dialog_text));
  }

  //-----------------------------------------------------------------------------------------------------------------------------
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    super.onCreateOptionsMenu(menu);
    getMenuInflater().inflate(R.menu.options_menu, menu);
    // Returning true makes the inflated menu visible.
    return true;
  }

  //-----------------------------------------------------------------------------------------------------------------------------
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // Items handled here return true. Anything else is left to the superclass.
    boolean returnValue = true;

    switch (item.getItemId())
    {
      case R.id.menu_option_preferences:
        Intent intentForPrefs = new Intent(this, MyPreferencesActivity.class);
        startActivity(intentForPrefs);
        break;

      case R.id.menu_option_help:
        Intent intentForHelp = new Intent(this, HelpActivity.class);
        startActivity(intentForHelp);
        break;

      case R.id.menu_option_export:
        this.onPerformExport();
        break;

      case R.id.menu_option_list_of_values:
        this.showListWithAllValues();
        break;

      default:
        returnValue = super.onOptionsItemSelected(item);
    }

    return returnValue;
  }

  //-----------------------------------------------------------------------------------------------------------------------------
  protected void showListWithAllValues()
  {
    // _aggregatesWrapper holds the result of the last query made by displayValues() or doExport(),
    // so records added since then are not reflected here. It stays null when that query failed.
    if (_aggregatesWrapper != null && _aggregatesWrapper.hasRecords())
    {
      Intent intent = new Intent(this, ValueListActivity.class);

      // Pass avg and stddev value to allow calculation of outliers.
      intent.putExtra(ValueListActivity.EXTRA_KEY_BOOTTIME_AVERAGE, _aggregatesWrapper.getAvgValue());
      // The value list uses these two values as outlier borders avg - stddev and avg + stddev.
      intent.putExtra(ValueListActivity.EXTRA_KEY_BOOTTIME_STDDEV, _aggregatesWrapper.getStdDevValue());
      startActivity(intent);
    }
    else
    {
      // For robustness purposes, display a dialog if DB has no records.
      DialogUtil.showDialog(this, getString(R.string.dialogtitle_not_possible), getString(R.string.no_values));
    }
  }

  //-----------------------------------------------------------------------------------------------------------------------------
  /**
   * Export all data to an email.
   * This method does NOT do the export directly as it checks for permissions first and does some logging.
   *
   *
   * @see #doExport()
   */
  public void onPerformExport()
  {
    // Check for sufficient permission.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
    {
      // checkSelfPermission() and requestPermissions() on Activity exist only from API level 23,
      // hence the version check above.
      Log.d(TAG4LOGGING, "API-Level >= 23, so requesting runtime permissions.");
      int permissionCheckResultCode = this.checkSelfPermission(PERMISSION_WRITE_EXTERNAL_STORAGE);

      if (permissionCheckResultCode == PackageManager.PERMISSION_GRANTED)
      {
        Log.d(TAG4LOGGING, "Permission WRITE_EXTERNAL_STORAGE (already) granted.");

        // Permission was granted already.
        this.doExport();
      }
      else
      {
        Log.d(TAG4LOGGING, "Permission WRITE_EXTERNAL_STORAGE denied (so far).");

        // Request permission at runtime.
        String[] permissionArray = new String[] {PERMISSION_WRITE_EXTERNAL_STORAGE};
        // The answer arrives asynchronously in onRequestPermissionsResult(). The request code must
        // match the one checked there, otherwise the answer is only logged.
        this.requestPermissions(permissionArray, REQUEST_CODE_FOR_WRITE_EXTERNAL_STORAGE_PERMISSION);
        // We cannot do anything here, as we now need to wait for the result of the user granting or denying.
        // See onRequestPermissionsResult() for processing of request.
      }
    }
    else
    {
      // Runtime permissions are not needed before API level 23.
      this.doExport();
    }
  }

  //-----------------------------------------------------------------------------------------------------------------------------
  /**
   * Export all data to an email. For further information see comment of onPerformExport().
   *
   *
   * @see #onPerformExport()
   */
  protected void doExport()
  {
    try
    {
      // Pull out some information for email content.
      MyDatabaseManager dbManager = MyDatabaseManager.getSingletonInstance(this);
      // Every exception thrown in this method ends in the catch block below, which logs it and
      // shows it in an error dialog.
      if (dbManager == null)
      {
        throw new Exception("Could not obtain DB manager to count number of records for export.");
      }

      // Query DB for whether there are any records in table BOOT_COMPLETED.
      _aggregatesWrapper = dbManager.getAggregatesForEventType(UptimeEventTypesEnum.BOOT_COMPLETED);

      // The aggregates are re-queried instead of reusing the ones from displayValues(). The check
      // and the record count in the mail body then reflect the database at export time.
      if (_aggregatesWrapper.hasRecords() == true)
      {
        // So there are some records.
        // Create export file. This will obtain all data in database and create CSV file from it.
        File exportFile = ExportUtil.createExportFileCsv(this);

        // Only an existing file is attached. Otherwise the exception below is reported like any
        // other export error.
        if (exportFile.exists() == true)
        {
          // Uri.fromFile() yields a file URI for the CSV, which is passed to IntentUtil as the
          // attachment.
          Uri pathToExportFile = Uri.fromFile(exportFile);
          Log.d(TAG4LOGGING, "pathToExportFile=" + pathToExportFile);

          // Assemble email
          int numRecords = _aggregatesWrapper.getNumRecords();
          String subjectString = getString(R.string.email_subject_line);
          String bodyString1 = getString(R.string.email_body_see_attachment);
          String bodyString2 = getString(R.string.email_body_num_recods, numRecords);

          // Assemble intent to be fired.
          Intent intent = IntentUtil.createEMailIntent(subjectString, bodyString1 + "\n\n" + bodyString2, pathToExportFile);

          // This is checked before startActivity(), which would throw ActivityNotFoundException if
          // no app handles the intent.
          boolean intentIsSupported = IntentUtil.isIntentSupported(this, intent);
          if (intentIsSupported == false)
          {
            String errorMsg = getString(R.string.dialog_error_cannot_send_emails);
            DialogUtil.showErrorDialog(this, errorMsg);
          }
          else
          {
            startActivity(intent);
          }
        }
        else
        {
          throw new Exception("Export file does not exist");
        }
      }
      else
      {
        // For robustness purposes, display a dialog if DB has no records.
        DialogUtil.showDialog(this, getString(R.string.dialogtitle_not_possible), getString(R.string.no_values));
      }
    }
    catch (Exception ex)
    {
      String msg = getString(R.string.exception_export, ex.toString());
      Log.e(TAG4LOGGING, msg);
      DialogUtil.showErrorDialog(this, msg);
    }
  }

  //-----------------------------------------------------------------------------------------------------------------------------
  /**
   * Callback method for when user has granted or denied request to access resource.
   *
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    boolean errorOccured = false;

    // Only the request made in onPerformExport() is handled. Other codes are logged and ignored.
    if (requestCode == REQUEST_CODE_FOR_WRITE_EXTERNAL_STORAGE_PERMISSION)
    {
      // Do consistency checks
      if (permissions.length != 1)
      {
        Log.w(TAG4LOGGING, "Not exactly one permission was granted: " + permissions.length);
        errorOccured = true;
      }
      if (grantResults.length != 1)
      {
        Log.w(TAG4LOGGING, "Not exactly one grant result in array: " + grantResults.length);
        errorOccured = true;
      }
      // The length guard avoids an index error when the arrays come back empty, which happens when
      // the permission dialog is interrupted.
      if (permissions.length > 0 && permissions[0].equals(PERMISSION_WRITE_EXTERNAL_STORAGE) == false)
      {
        Log.w(TAG4LOGGING, "Unexpected permission in callback method: " + permissions[0]);
        errorOccured = true;
      }

      // All three checks run before this point, so each problem is logged, not only the first.
      // errorOccured being false also implies exactly one grant result, so grantResults[0] below
      // is in range.
      if (errorOccured == true)
      {
        // Show generic error message.
        String errorMsg = getString(R.string.dialog_error_internal_error_during_eval_permission);
        DialogUtil.showErrorDialog(this, errorMsg);
      }
      else
      {
        // Then check result.
        if (grantResults[0] != PackageManager.PERMISSION_GRANTED)
        {
          // So user did not allow storage permission.
          // We do NOT request the permission again. The user has got a choice, and we display an information why we are not doing stuff.
          String errorMsg = getString(R.string.dialog_permission_denied_so_no_export);
          DialogUtil.showErrorDialog(this, errorMsg);
        }
        else
        {
          // A denial is not re-requested. The user only gets the dialog above and can retry the
          // export from the menu.
          Log.d(TAG4LOGGING, "Permission PERMISSION_WRITE_EXTERNAL_STORAGE was granted.");
          // So permission was granted for writing to SD card, now do export.
          this.doExport();
        }
      }

    }
    else
    {
      Log.w(TAG4LOGGING, "Method onRequestPermissionsResult() was invoked for unexpected result code: " + requestCode);
    }

  }
}
//EOF
