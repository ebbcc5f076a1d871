/*
 * Checks the list of recorded boot times. The main menu passes the average and standard deviation
 * to ValueListActivity as intent extras, and the list shows boots newest first. Values more than
 * one deviation from the average get a colored background: the positive color below, the negative
 * color above. The list's own menu opens its help page and closes the list.
 */
package de.garsarex.bootanduptime.activities;

import static de.garsarex.bootanduptime.data.TestDevice.bootAt;
import static de.garsarex.bootanduptime.data.TestDevice.launchApp;
import static de.garsarex.bootanduptime.data.TestDevice.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import de.garsarex.bootanduptime.R;
import de.garsarex.bootanduptime.auxi.DateTimeUtil;
import de.garsarex.bootanduptime.data.TestDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ValueListActivityTest {

  private final Application app = RuntimeEnvironment.getApplication();
  private final int positive = app.getResources().getColor(R.color.outlier_positive);
  private final int negative = app.getResources().getColor(R.color.outlier_negative);
  /**
   * Background expected for values that lie inside the borders.
   */
  private final int plain = 0x00ffffff;

  @After
  public void closeDatabase() {
    TestDevice.resetDatabase();
  }

  /**
   * Builds the row straight from the adapter with no view to recycle, so rows off screen can be
   * checked as well.
   */
  private static View row(Activity list, int position) {
    ListView listView = (ListView) list.findViewById(R.id.list_values);
    return listView.getAdapter().getView(position, null, listView);
  }

  private static String value(View row) {
    return ((TextView) row.findViewById(R.id.value_of_record)).getText().toString();
  }

  private static int background(View row) {
    return ((ColorDrawable) row.findViewById(R.id.value_of_record).getBackground()).getColor();
  }

  @Test
  public void listOfValuesFromMainMenuShowsBootsNewestFirstWithOutliers() throws Exception {
    for (int bootTime : new int[] {10, 40, 45, 50, 90}) {
      bootAt(bootTime);
    }
    Activity main = launchApp();
    shadowOf(main).clickMenuItem(R.id.menu_option_list_of_values);
    Activity list = startNext(main);

    // Average 47, population deviation 25.6 passed cut to 25: borders 22 and 72.
    assertEquals(47, list.getIntent().getIntExtra(ValueListActivity.EXTRA_KEY_BOOTTIME_AVERAGE, -1));
    // Both extras are whole numbers, so the deviation arrives cut to 25.
    assertEquals(25, list.getIntent().getIntExtra(ValueListActivity.EXTRA_KEY_BOOTTIME_STDDEV, -1));
    assertEquals(app.getString(R.string.title_list_of_values, "5"), list.getTitle().toString());
    assertEquals(5, ((ListView) list.findViewById(R.id.list_values)).getAdapter().getCount());
    // Dates are padded with a space on each side, as the values below are.
    String today = " " + DateTimeUtil.formatDate(System.currentTimeMillis() / 1000) + " ";
    assertEquals(today, ((TextView) row(list, 0).findViewById(R.id.date_of_record)).getText().toString());
    // Rows run 90, 50, 45, 40, 10: 90 lies above 72 and gets the negative color, and 10 lies below
    // 22 and gets the positive one.
    int[] expectedBackgrounds = {negative, plain, plain, plain, positive};
    int[] expectedValues = {90, 50, 45, 40, 10};
    for (int position = 0; position < 5; position++) {
      assertEquals(" " + expectedValues[position] + " secs", value(row(list, position)));
      assertEquals("row " + position, expectedBackgrounds[position], background(row(list, position)));
    }

    shadowOf(list).clickMenuItem(R.id.menu_option_help);
    Activity help = startNext(list);
    assertEquals("file:///android_asset/help_valuelist.html",
        shadowOf((WebView) help.findViewById(R.id.webview_help_page)).getLastLoadedUrl());
    // Closing from the list's own menu finishes the list activity.
    shadowOf(list).clickMenuItem(R.id.menu_option_close);
    assertTrue(list.isFinishing());
  }

  @Test
  public void valuesOnTheBordersAreNoOutliers() throws Exception {
    // Average 40 and deviation 5 give borders 35 and 45; newest first, the list reads 46, 45, 35,
    // 34.
    for (int bootTime : new int[] {34, 35, 45, 46}) {
      bootAt(bootTime);
    }
    Intent intent = new Intent(app, ValueListActivity.class)
        .putExtra(ValueListActivity.EXTRA_KEY_BOOTTIME_AVERAGE, 40)
        .putExtra(ValueListActivity.EXTRA_KEY_BOOTTIME_STDDEV, 5);
    // Started directly with fixed extras, so the borders do not depend on how the main screen
    // computes them.
    Activity list = Robolectric.buildActivity(ValueListActivity.class, intent).setup().get();
    // 46 lies above 45 and 34 below 35, while 45 and 35 sit exactly on the borders and stay plain,
    // so only values strictly beyond a border are marked.
    int[] expectedBackgrounds = {negative, plain, plain, positive};
    for (int position = 0; position < 4; position++) {
      assertEquals(value(row(list, position)), expectedBackgrounds[position], background(row(list, position)));
    }
  }
}
