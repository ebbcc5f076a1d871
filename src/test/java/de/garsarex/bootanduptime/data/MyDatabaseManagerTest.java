/*
 * Checks the raw-data text that the database manager builds for one event type, using boots
 * delivered through TestDevice.
 */
package de.garsarex.bootanduptime.data;

import static de.garsarex.bootanduptime.data.TestDevice.bootAt;
import static org.junit.Assert.assertEquals;

import de.garsarex.bootanduptime.auxi.DateTimeUtil;
import de.garsarex.bootanduptime.types.UptimeEventTypesEnum;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyDatabaseManagerTest {

  @After
  public void closeDatabase() {
    TestDevice.resetDatabase();
  }

  @Test
  public void rawDataListsBootsInInsertOrderWithCount() throws Exception {
    MyDatabaseManager dbManager = MyDatabaseManager.getSingletonInstance(RuntimeEnvironment.getApplication());
    // An empty table gives an empty string, with no count line.
    assertEquals("", dbManager.getRawData(UptimeEventTypesEnum.BOOT_COMPLETED));

    bootAt(10);
    bootAt(20);
    String today = DateTimeUtil.formatDate(System.currentTimeMillis() / 1000);
    // Rows come in insert order as date, " ; " and seconds, followed by a blank line and the
    // record count.
    assertEquals(today + " ; 10\n" + today + " ; 20\n\nNumber of records: 2",
        dbManager.getRawData(UptimeEventTypesEnum.BOOT_COMPLETED));
    // Boots are not returned for the shutdown type, so its text stays empty.
    assertEquals("", dbManager.getRawData(UptimeEventTypesEnum.SYSTEM_SHUTDOWN));
  }
}
