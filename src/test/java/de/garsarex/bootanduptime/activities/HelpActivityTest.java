/*
 * Opens help from the main menu and checks that the help screen loads the main help page from the
 * app's assets and finishes when its close button is clicked.
 */
package de.garsarex.bootanduptime.activities;

import static de.garsarex.bootanduptime.data.TestDevice.launchApp;
import static de.garsarex.bootanduptime.data.TestDevice.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import de.garsarex.bootanduptime.R;
import de.garsarex.bootanduptime.data.TestDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

  @After
  public void closeDatabase() {
    TestDevice.resetDatabase();
  }

  @Test
  public void helpFromMainMenuShowsMainPageAndCloses() throws Exception {
    Activity main = launchApp();
    shadowOf(main).clickMenuItem(R.id.menu_option_help);
    Activity help = startNext(main);
    WebView webView = (WebView) help.findViewById(R.id.webview_help_page);
    assertEquals("file:///android_asset/help_main.html", shadowOf(webView).getLastLoadedUrl());
    // Both pages that the app names ship in its assets.
    for (String page : new String[] {"help_main.html", "help_valuelist.html"}) {
      // open throws when a page is missing, and read() >= 0 shows the page holds at least one
      // byte.
      assertTrue(RuntimeEnvironment.getApplication().getAssets().open(page).read() >= 0);
    }

    ((ViewGroup) webView.getParent()).getChildAt(1).performClick();
    // The view clicked above is the WebView's sibling at index 1 in the same parent, so this
    // relies on that layout order.
    assertTrue(help.isFinishing());
  }
}
