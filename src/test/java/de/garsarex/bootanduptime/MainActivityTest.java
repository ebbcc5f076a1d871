/*
 * Drives the app's main screen end to end under Robolectric. Boots arrive through
 * TestDevice.bootAt and the activity starts from the launcher intent. Assertions read its text
 * views, dialogs, started intents and the CSV file written to the public Downloads folder. Each
 * test starts from an empty database because closeDatabase drops the database manager after it.
 * Export tests need both the storage permission and an activity that takes a message/rfc822 send
 * intent; tests that leave one out check the resulting dialog instead.
 */
package de.garsarex.bootanduptime;

import static de.garsarex.bootanduptime.data.TestDevice.assertLatestDialog;
import static de.garsarex.bootanduptime.data.TestDevice.bootAt;
import static de.garsarex.bootanduptime.data.TestDevice.launchApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import de.garsarex.bootanduptime.data.MyDatabaseManager;
import de.garsarex.bootanduptime.data.TestDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  private final Application app = RuntimeEnvironment.getApplication();

  /**
   * Runs after every test so that the next one opens a fresh database instead of the singleton
   * left behind by this one.
   */
  @After
  public void closeDatabase() {
    TestDevice.resetDatabase();
  }

  private static String text(MainActivity activity, int viewId) {
    return ((TextView) activity.findViewById(viewId)).getText().toString();
  }

  /**
   * Registers a fake mail activity whose filter matches an ACTION_SEND intent of type
   * message/rfc822, the intent the export builds.
   */
  private void installMailApp() throws Exception {
    ComponentName mailApp = new ComponentName("org.example.mail", "org.example.mail.Compose");
    shadowOf(app.getPackageManager()).addActivityIfNotPresent(mailApp);
    IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
    // The DEFAULT category is required because IntentUtil queries activities with
    // MATCH_DEFAULT_ONLY; without it no mail app would be found.
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    filter.addDataType("message/rfc822");
    shadowOf(app.getPackageManager()).addIntentFilterForActivity(mailApp, filter);
  }

  /**
   * Matches only names carrying a date and an hour.minute stamp, so other files in Downloads are
   * not counted as exports.
   */
  private File[] exportFiles() {
    File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    return downloads.listFiles((dir, name) -> name.matches("BootTimeMeasurements_\\d{4}-\\d\\d-\\d\\d_\\d\\d\\.\\d\\d\\.csv"));
  }

  @Test
  public void startsFromLauncherIntent() throws Exception {
    // With no boots recorded, the count shows 0 and every statistic in the loop below shows the
    // n/a label.
    MainActivity empty = (MainActivity) launchApp();
    assertTrue(empty.getSupportActionBar().isShowing());
    assertEquals(app.getString(R.string.app_name), ((Toolbar) empty.findViewById(R.id.my_toolbar)).getTitle().toString());
    assertEquals("0", text(empty, R.id.textview_number_records));
    String na = app.getString(R.string.label_na);
    for (int id : new int[] {R.id.textview_boottime_min, R.id.textview_boottime_max, R.id.textview_average_value,
        R.id.textview_date_first_record, R.id.textview_standarddeviation, R.id.textview_most_recent_value}) {
      assertEquals(na, text(empty, id));
    }

    // Three boots ten seconds apart give min 10, max 30, spread 20 and mean 20; the newest, 30, is
    // the most recent value.
    bootAt(10);
    bootAt(20);
    bootAt(30);
    MainActivity main = (MainActivity) launchApp();
    String secs = " " + app.getString(R.string.unit_seconds);
    assertEquals("3", text(main, R.id.textview_number_records));
    assertEquals("10" + secs, text(main, R.id.textview_boottime_min));
    assertEquals("30" + secs, text(main, R.id.textview_boottime_max));
    assertEquals("20" + secs, text(main, R.id.textview_diff_max_min));
    assertEquals("20" + secs, text(main, R.id.textview_average_value));
    // Population deviation sqrt(200/3) = 8.16, cut (not rounded) to one decimal.
    assertEquals("8.1", text(main, R.id.textview_standarddeviation));
    assertEquals("30" + secs, text(main, R.id.textview_most_recent_value));
    // The first record was stored during this test, so its date is today's, formatted from the
    // current wall-clock second.
    assertEquals(de.garsarex.bootanduptime.auxi.DateTimeUtil.formatDate(System.currentTimeMillis() / 1000),
        text(main, R.id.textview_date_first_record));
  }

  @Test
  public void failingQueryShowsErrorDialog() throws Exception {
    // Dropping the table after the manager has opened the database makes the activity's query fail
    // on launch.
    MyDatabaseManager.getSingletonInstance(app).getWritableDatabase().execSQL("DROP TABLE uptime_measurements");
    MainActivity main = (MainActivity) launchApp();
    String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    // Only the prefix is compared: the exception_boot_completed text filled in with the
    // exception's class name.
    assertTrue(message, message.startsWith(app.getString(R.string.exception_boot_completed, "android.database.sqlite.SQLiteException")));

    shadowOf(main).clickMenuItem(R.id.menu_option_list_of_values);
    assertLatestDialog(R.string.dialogtitle_not_possible, app.getString(R.string.no_values));
  }

  @Test
  public void schemaFailureIsShownInErrorDialog() throws Exception {
    // A table left by an earlier install makes the CREATE TABLE of a fresh schema fail.
    SQLiteDatabase old = app.openOrCreateDatabase("BootAndUpTime.db", 0, null);
    // The file name must be the one the manager opens, so that its schema creation runs into this
    // existing table.
    old.execSQL("CREATE TABLE uptime_measurements (record_id INTEGER PRIMARY KEY, uptime_secs, event_type, datetime_utc, timezone_id)");
    old.close();
    launchApp();
    String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    assertTrue(message, message.startsWith("Exception while trying to create DB schema: table uptime_measurements already exists"));
  }

  @Test
  public void exportSendsCsvByEmail() throws Exception {
    // Granting the permission up front lets the export run at once instead of asking first.
    shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    installMailApp();
    bootAt(10);
    bootAt(20);
    MainActivity main = (MainActivity) launchApp();
    shadowOf(main).clickMenuItem(R.id.menu_option_export);

    File[] files = exportFiles();
    assertEquals(1, files.length);
    List<String> lines = Files.readAllLines(files[0].toPath());
    // A header line plus one line per boot, newest first, so 20 comes before 10; each field ends
    // with a semicolon.
    assertEquals(3, lines.size());
    assertEquals("Date; Time; Boot Time (secs);", lines.get(0));
    assertTrue(lines.get(1), lines.get(1).matches("\\d{4}-\\d\\d-\\d\\d;\\d\\d:\\d\\d;20;"));
    assertTrue(lines.get(2), lines.get(2).matches("\\d{4}-\\d\\d-\\d\\d;\\d\\d:\\d\\d;10;"));

    Intent mail = shadowOf(main).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND, mail.getAction());
    assertEquals(app.getString(R.string.email_subject_line), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    // The body is the see-attachment text, a blank line and the record count, here 2.
    assertEquals(app.getString(R.string.email_body_see_attachment) + "\n\n" + app.getString(R.string.email_body_num_recods, 2),
        mail.getStringExtra(Intent.EXTRA_TEXT));
    assertEquals(Uri.fromFile(files[0]), mail.getParcelableExtra(Intent.EXTRA_STREAM));
  }

  /**
   * Without a granted permission the export first asks for it; the test then feeds answers to
   * onRequestPermissionsResult directly and checks which lead to a dialog and which to an export.
   */
  @Test
  public void exportAsksForStoragePermissionAndActsOnTheAnswer() throws Exception {
    installMailApp();
    bootAt(10);
    MainActivity main = (MainActivity) launchApp();
    shadowOf(main).clickMenuItem(R.id.menu_option_export);
    ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
    // Answers are only acted on when they carry this request code, as the call with 321 below
    // shows.
    assertEquals(123, request.requestCode);
    assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(request.requestedPermissions));
    // Robolectric records the request as a started activity; reading it here keeps it from being
    // taken for the mail intent later.
    assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());

    String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    main.onRequestPermissionsResult(321, permissions, new int[] {PackageManager.PERMISSION_GRANTED});
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    assertNull(shadowOf(main).getNextStartedActivity());

    main.onRequestPermissionsResult(123, permissions, new int[] {PackageManager.PERMISSION_DENIED});
    assertLatestDialog(R.string.dialog_title_error, app.getString(R.string.dialog_permission_denied_so_no_export));

    // Empty result arrays and a result for another permission are both reported as an internal
    // error, not as a grant or a refusal.
    main.onRequestPermissionsResult(123, new String[0], new int[0]);
    assertLatestDialog(R.string.dialog_title_error, app.getString(R.string.dialog_error_internal_error_during_eval_permission));
    main.onRequestPermissionsResult(123, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
    assertLatestDialog(R.string.dialog_title_error, app.getString(R.string.dialog_error_internal_error_during_eval_permission));
    assertNull(shadowOf(main).getNextStartedActivity());

    // Only a grant for the storage permission under code 123 goes on to write the file and send
    // it.
    main.onRequestPermissionsResult(123, permissions, new int[] {PackageManager.PERMISSION_GRANTED});
    assertEquals(Intent.ACTION_SEND, shadowOf(main).getNextStartedActivity().getAction());
    assertEquals(1, exportFiles().length);
  }

  @Test
  public void exportWithoutMailAppShowsErrorDialog() throws Exception {
    // The permission is granted, so the missing mail app is the only thing that can stop the
    // export.
    shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    bootAt(10);
    MainActivity main = (MainActivity) launchApp();
    shadowOf(main).clickMenuItem(R.id.menu_option_export);
    assertLatestDialog(R.string.dialog_title_error, app.getString(R.string.dialog_error_cannot_send_emails));
    assertNull(shadowOf(main).getNextStartedActivity());
  }

  @Test
  public void withoutRecordsListAndExportAreNotPossible() throws Exception {
    shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    installMailApp();
    MainActivity main = (MainActivity) launchApp();
    shadowOf(main).clickMenuItem(R.id.menu_option_list_of_values);
    assertLatestDialog(R.string.dialogtitle_not_possible, app.getString(R.string.no_values));
    // Dismissing this dialog makes the isShowing check in the next assertLatestDialog prove that
    // the export shows a dialog of its own.
    ShadowAlertDialog.getLatestAlertDialog().dismiss();

    shadowOf(main).clickMenuItem(R.id.menu_option_export);
    assertLatestDialog(R.string.dialogtitle_not_possible, app.getString(R.string.no_values));
    assertNull(shadowOf(main).getNextStartedActivity());
    // Nothing is written when there are no records to export.
    assertEquals(0, exportFiles().length);
  }

  @Test
  public void graphicalAnalysesShowInfoDialog() throws Exception {
    MainActivity main = (MainActivity) launchApp();
    main.showGraphicalAnalyses();
    assertLatestDialog(R.string.dialog_title_info, app.getString(R.string.dialog_text));
  }
}
