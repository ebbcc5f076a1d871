package de.garsarex.bootanduptime.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * Test helper: the phone as the tests drive it. Boots arrive as the system's BOOT_COMPLETED broadcast,
 * the app starts from its launcher intent, and each test gets a database of its own.
 */
public class TestDevice {

  /** The database singleton outlives a test in Robolectric's reused sandbox; drop it so the next one opens anew. */
  public static void resetDatabase() {
    if (MyDatabaseManager.sSingletonInstance != null) {
      MyDatabaseManager.sSingletonInstance.close();
      MyDatabaseManager.sSingletonInstance = null;
    }
  }

  /**
   * Delivers BOOT_COMPLETED once the uptime has reached the given seconds, in a later wall-clock second than
   * the boot before, so that rows sort by their time.
   */
  public static void bootAt(int uptimeSeconds) throws InterruptedException {
    ShadowSystemClock.advanceBy(Duration.ofMillis(uptimeSeconds * 1000L - SystemClock.uptimeMillis()));
    Thread.sleep(1000 - System.currentTimeMillis() % 1000);
    RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Starts the activity that the manifest's launcher intent resolves to. */
  public static Activity launchApp() throws ClassNotFoundException {
    Application app = RuntimeEnvironment.getApplication();
    Intent launchIntent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Class<? extends Activity> launched = Class.forName(launchIntent.getComponent().getClassName()).asSubclass(Activity.class);
    return Robolectric.buildActivity(launched, launchIntent).setup().get();
  }

  /** Starts the activity that the given activity has asked for last. */
  public static Activity startNext(Activity from) throws ClassNotFoundException {
    Intent intent = shadowOf(from).getNextStartedActivity();
    Class<? extends Activity> started = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    return Robolectric.buildActivity(started, intent).setup().get();
  }

  /** Asserts that the dialog shown last is showing with this title and message. */
  public static void assertLatestDialog(int titleId, String message) {
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(dialog.isShowing());
    assertEquals(RuntimeEnvironment.getApplication().getString(titleId), shadowOf(dialog).getTitle().toString());
    assertEquals(message, shadowOf(dialog).getMessage().toString());
  }
}
