package de.garsarex.bootanduptime.activities;

import static de.garsarex.bootanduptime.data.TestDevice.launchApp;
import static de.garsarex.bootanduptime.data.TestDevice.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import de.garsarex.bootanduptime.R;
import de.garsarex.bootanduptime.data.TestDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

  @After
  public void closeDatabase() {
    TestDevice.resetDatabase();
  }

  private static String loadedPage(Activity help) throws Exception {
    String url = shadowOf((WebView) help.findViewById(R.id.webview_help_page)).getLastLoadedUrl();
    // The page must ship in the assets that the URL points into.
    try (InputStream page = RuntimeEnvironment.getApplication().getAssets().open(url.substring(HelpActivity.BASE_PATH_FOR_ASSETS.length()))) {
      assertTrue(page.read() >= 0);
    }
    return url;
  }

  @Test
  public void helpFromMainMenuShowsMainPageAndCloses() throws Exception {
    Activity main = launchApp();
    shadowOf(main).clickMenuItem(R.id.menu_option_help);
    Activity help = startNext(main);
    assertEquals("file:///android_asset/help_main.html", loadedPage(help));

    ViewGroup page = (ViewGroup) help.findViewById(R.id.webview_help_page).getParent();
    page.getChildAt(1).performClick();
    assertTrue(help.isFinishing());
  }

  @Test
  public void helpPageGivenAsExtraIsShown() throws Exception {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class)
        .putExtra(HelpActivity.EXTRA_KEY_HELP_PAGE, "help_valuelist.html");
    Activity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
    assertEquals("file:///android_asset/help_valuelist.html", loadedPage(help));
  }
}
