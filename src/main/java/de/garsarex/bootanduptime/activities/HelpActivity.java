package de.garsarex.bootanduptime.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import de.garsarex.bootanduptime.R;
import de.garsarex.bootanduptime.types.IGlobalConstants;

/**
 * Help activity that will fire an embedded WebView.
 * It will open an HTML file located in the assets directory.
 *
 *
 * 
 */
public class HelpActivity
    extends AppCompatActivity
    implements IGlobalConstants
{
  /** Base URL of the assets folder, where all help pages are located. */
  public static final String BASE_PATH_FOR_ASSETS = "file:///android_asset/";

  /** Extra for intent whether there is a specific help page to be opened. If this extra is not present the "main page" of help is displayed. */
  public static final String EXTRA_KEY_HELP_PAGE = "help_page";

  /** Reference to WebView element. */
  protected WebView _webViewElement = null;

  //-----------------------------------------------------------------------------------------------------------------------------
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.help_activity);

    // Get access to WebView element.
    _webViewElement = (WebView) findViewById(R.id.webview_help_page);

    // This must follow setContentView() and the WebView lookup, since loadPage() uses
    // _webViewElement.
    this.loadPage();
  }

  //-----------------------------------------------------------------------------------------------------------------------------
  protected void loadPage()
  {
    // Check if a page was passed within extras; otherwise show default page.
    Intent intent = this.getIntent();
    String fileName = null;
    if (intent.hasExtra(HelpActivity.EXTRA_KEY_HELP_PAGE) == true)
    {
      // So the intent has the extra. Get HTML file name.
      fileName = intent.getStringExtra(HelpActivity.EXTRA_KEY_HELP_PAGE);
      // File names are relative to the assets folder, e.g. "help_valuelist.html" as passed by the
      // value list. BASE_PATH_FOR_ASSETS is prepended below.
      Log.d(TAG4LOGGING, "Non-default help page to be opened: " + fileName);
    }
    else
    {
      // Otherwise use the main help page.
      fileName = "help_main.html";
    }

    // Load the page, assume all pages are in 'assets' folder.
    _webViewElement.loadUrl(BASE_PATH_FOR_ASSETS + fileName);
  }

  //-----------------------------------------------------------------------------------------------------------------------------
  public void onCloseButtonClicked(View view)
  {
    // A public method with a single View parameter is the signature an android:onClick handler in
    // a layout needs.
    this.finish();
  }

}
//EOF
