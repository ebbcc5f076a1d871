/*
 * Keeps uptime measurements in one SQLite table and answers the app's statistical queries over
 * them. A single shared instance, made on the first request, opens the database file. Each insert
 * stores the current uptime, an event code, the UTC time in seconds and the time-zone id. Queries
 * filter by the numeric event code, which is concatenated into the SQL, and read results through
 * cursors. Only the value-list cursor is returned open, so its caller must close it. On no
 * records, getLastValue throws, getRawData returns an empty string and getPenultimateBootTime
 * returns -1.
 */
package de.garsarex.bootanduptime.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.garsarex.bootanduptime.auxi.DateTimeUtil;
import de.garsarex.bootanduptime.auxi.DialogUtil;
import de.garsarex.bootanduptime.types.IGlobalConstants;
import de.garsarex.bootanduptime.types.UptimeEventTypesEnum;

import java.util.Date;

public class MyDatabaseManager extends SQLiteOpenHelper implements IGlobalConstants {


  // constants

  public static final String TABNAME_UPTIME_MEASUREMENTS = "uptime_measurements";

  public static final String COLNAME_UPTIME_SECS = "uptime_secs";

  public static final String COLNAME_EVENT_TYPE = "event_type";

  public static final String COLNAME_DATETIME_UTC = "datetime_utc";

  public static final String COLNAME_TIMEZONE_ID = "timezone_id";


  /**
   * These indices refer to the value-list query's columns _id, datetime_utc and boottime, so 1 is
   * the timestamp and 2 the boot time. Changing that select list means changing these too.
   */
  public static final int CURSOR_COLUMNINDEX_DATETIME = 1;

  public static final int CURSOR_COLUMNINDEX_BOOTTIME = 2;


  // attributes
  protected static MyDatabaseManager sSingletonInstance = null;

  /**
   * Holds the first caller's context, used only to show a dialog if schema creation fails.
   */
  protected Context _context = null;


  // constructors
  private MyDatabaseManager(Context context) {
    // Sets the database file name and schema version 1. Raising the version would call onUpgrade,
    // which only logs.
    super (
      context,
      "BootAndUpTime.db",
      null,
      1
    );
    _context = context;
  }


  // methods
  public static MyDatabaseManager getSingletonInstance(Context context) {
    // Only the first call creates the instance, and the context passed to any later call is
    // ignored.
    if (sSingletonInstance == null) {
	  sSingletonInstance = new MyDatabaseManager(context);
    }

    return sSingletonInstance;
  }


  @Override
  public void onCreate(SQLiteDatabase db) {
    try {
      // record_id autoincrements and so gives insertion order. The defaults fill any column an
      // insert leaves out.
      db.execSQL (
        "CREATE TABLE " + TABNAME_UPTIME_MEASUREMENTS + " ( "
        +        "record_id     INTEGER PRIMARY KEY AUTOINCREMENT, "

        +        COLNAME_UPTIME_SECS + "   LONG NOT NULL DEFAULT 0, "
        +        COLNAME_EVENT_TYPE + "    INTEGER NOT NULL DEFAULT -1,  "
        +        COLNAME_DATETIME_UTC + "  LONG NOT NULL DEFAULT -123, "

        +        COLNAME_TIMEZONE_ID + "   TEXT NOT NULL DEFAULT '' "
        +    "); "
      );

      Log.i(TAG4LOGGING, "DB schema successfully created");
    } catch(SQLException ex) {
        // fatal error: reproducible error during the creation of the database schema
        String errorMsg = "Exception while trying to create DB schema: " + ex.getMessage();
        Log.e(TAG4LOGGING, errorMsg);

        // The failure is shown to the user and not rethrown.
        DialogUtil.showErrorDialog(_context, errorMsg);
    }
  }


  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	 Log.i(TAG4LOGGING, "Request to upgrade DB from version " + oldVersion + " to version " + newVersion);
  }


  public long insertUptimeMeasurement(UptimeEventTypesEnum eventType) throws Exception {
	long uptimeSeconds = DateTimeUtil.getCurrentUptimeSeconds();
	// Dividing wall-clock milliseconds by 1000 gives whole UTC seconds, e.g. 1,500,000,999 ms
	// becomes 1,500,000.
	long secondsSince1970 = new Date().getTime() / 1000;
	String timeZoneId = DateTimeUtil.getCurrentTimezone();

	ContentValues contentValues = new ContentValues();
	contentValues.put(COLNAME_UPTIME_SECS, uptimeSeconds);
	contentValues.put(COLNAME_EVENT_TYPE, eventType.getEventTypeCode());
	contentValues.put(COLNAME_DATETIME_UTC, secondsSince1970);
	contentValues.put(COLNAME_TIMEZONE_ID, timeZoneId);

    long insertedRowNumber = getWritableDatabase().insert(TABNAME_UPTIME_MEASUREMENTS, null, contentValues);
	// SQLiteDatabase.insert returns -1 on failure instead of throwing, so that value is turned
	// into an exception here.
	if (insertedRowNumber == -1) {
      throw new Exception (
        "Database error: Could not insert record into table " + TABNAME_UPTIME_MEASUREMENTS
      );
	}

	// The caller gets the stored uptime, not the row id.
	return uptimeSeconds;
  }


  public EventAggregatesWrapper getAggregatesForEventType(UptimeEventTypesEnum eventType) throws Exception {
    // Aggregates without GROUP BY always yield exactly one row, even with no matching records, in
    // which case the count is 0.
    String sqlString =
          " select count(*), "
        + " min(" + COLNAME_UPTIME_SECS + "), "
        + " max(" + COLNAME_UPTIME_SECS + "), "
        + " avg(" + COLNAME_UPTIME_SECS + "), "

        + " min(" + COLNAME_DATETIME_UTC + ") "

        + " FROM " + TABNAME_UPTIME_MEASUREMENTS + " "
        + "WHERE " + COLNAME_EVENT_TYPE + " = " + eventType.getEventTypeCode()
    ;

    Cursor cursor = getReadableDatabase().rawQuery(sqlString, null);

    int numResultRecords = cursor.getCount();

    if (numResultRecords != 1) {
      // should never happen
      throw new Exception (
    	 "Not exactly one result record for aggregates returned: " + numResultRecords
      );
    }

	boolean success = cursor.moveToFirst();
    if (! success) {
      throw new Exception (
        "Could not move to first entry in cursor with aggregates."
      );
	}

	// The average is read with getInt, which drops its fraction, e.g. 42.7 becomes 42.
	int numRecords = cursor.getInt(0);
	int minValue = cursor.getInt(1);
	int maxValue = cursor.getInt(2);
	int avgValue = cursor.getInt(3);
	long dateFirstRecord = cursor.getLong(4);
	cursor.close();

    EventAggregatesWrapper result = new EventAggregatesWrapper (
      numRecords,
      maxValue,
      minValue,
      avgValue,

      dateFirstRecord
    );

    return result;
  }


  public double calcStdDev(UptimeEventTypesEnum eventType) throws Exception {
    // variance computed as the average squared deviation from the mean
    String sqlString =
        "select   avg( (t.uptime_secs - subq.a) * (t.uptime_secs - subq.a) ) "
      + "  from " + TABNAME_UPTIME_MEASUREMENTS + " as t, "
      + "  (select avg(" + COLNAME_UPTIME_SECS + ") as a from "
      +      TABNAME_UPTIME_MEASUREMENTS + " WHERE event_type = " + eventType.getEventTypeCode() + ") as subq "
      + "  WHERE event_type = " + eventType.getEventTypeCode();

    Cursor cursor = getReadableDatabase().rawQuery(sqlString, null);

    cursor.getCount();

    boolean success = cursor.moveToFirst();
    if (! success) {
      throw new Exception (
        "Could not move to first entry in cursor with stddev^2 value."
      );
	}

    // calculate square root of the stddev^2, take a precision of one after
    // the comma (which is normal for boot time measurements)
    double result = Math.sqrt(cursor.getDouble(0));
    // Multiplying by 10, truncating and dividing by 10 keeps one decimal without rounding. For
    // example, variance 10 gives sqrt 3.162…, then 31, then 3.1.
    int resultAsInt = (int) (result * 10);
    double prelimResult = 1.0 * resultAsInt / 10;

	cursor.close();
	return prelimResult;
  }


  public int getLastValue(UptimeEventTypesEnum eventType) throws Exception {
    // The newest record is chosen by stored timestamp, not by record_id.
    String sqlString =
        "SELECT " + COLNAME_UPTIME_SECS + " from "
      + TABNAME_UPTIME_MEASUREMENTS
      + " WHERE event_type=" + eventType.getEventTypeCode()
      + " ORDER BY " + COLNAME_DATETIME_UTC + " DESC "
      + " LIMIT 1";

    Cursor cursor = getReadableDatabase().rawQuery(sqlString, null);

    // With no record of that type the cursor is empty and an exception is thrown.
    boolean success = cursor.moveToFirst();
    if (! success) {
      cursor.close();
      throw new Exception (
        "Could not move to first entry in cursor with latest record."
      );
	}

    int lastValue = cursor.getInt(0);
	cursor.close();
	return lastValue;
  }


  /**
   * Returns the raw data from the database
   */
  public String getRawData(UptimeEventTypesEnum eventType) throws Exception {
    String sqlString =
      "SELECT " + COLNAME_DATETIME_UTC + ", "
      + COLNAME_UPTIME_SECS + " "
      + " FROM " + TABNAME_UPTIME_MEASUREMENTS
      + " WHERE event_type = " + eventType.getEventTypeCode()
      + " ORDER BY record_id ASC"
    ;

    Cursor cursor = getReadableDatabase().rawQuery(sqlString, null);

    String result = null;
    // No records give an empty string, without the counter line.
    if (cursor.getCount() == 0) {
      cursor.close();
      result = "";
	} else {
      StringBuffer resultStrBuffer = new StringBuffer();

      int recordCounter = 0;

      // Rows come in insertion order, and each becomes "date ; seconds" plus a newline. A blank
      // line and the count follow, so two rows end with "\n\nNumber of records: 2".
      for (cursor.moveToFirst(); ! cursor.isAfterLast(); cursor.moveToNext()) {
        resultStrBuffer.append(DateTimeUtil.formatDate(cursor.getLong(0)));

        resultStrBuffer.append(" ; ");

        resultStrBuffer.append(cursor.getLong(1));

        resultStrBuffer.append("\n");

        recordCounter++;
      }

      cursor.close();
      resultStrBuffer.append("\n").append("Number of records: ").append(recordCounter);

      result = resultStrBuffer.toString();
    }

    return result;
  }


  public int getPenultimateBootTime() throws Exception {
    String sqlString =
        "SELECT " + COLNAME_UPTIME_SECS + " "
      + "FROM " + TABNAME_UPTIME_MEASUREMENTS + " "
      + "WHERE event_type="
      + UptimeEventTypesEnum.BOOT_COMPLETED.getEventTypeCode() + ""
      + " ORDER BY " + COLNAME_DATETIME_UTC + " desc "
      + "LIMIT 2";

    Cursor cursor = getReadableDatabase().rawQuery(sqlString, null);

    int numberResultRows = cursor.getCount();

    int secondsResult;
    // With fewer than two boot records, e.g. on the first run, the result is -1.
    if (numberResultRows != 2) {
      // may happen when this is the 1st time the app is run
      Log.w (
        TAG4LOGGING,
        "Number of records for query on penultimate boot time was not 2 but " +
        numberResultRows + "."
      );

      secondsResult = -1;
      cursor.close();
    } else {
      // Rows are newest first, so the last of the two is the boot before the most recent one.
      cursor.moveToLast();
      secondsResult = cursor.getInt(0);

      cursor.close();

      Log.v(TAG4LOGGING, "Penultimate boot time in seconds: " + secondsResult);
    }

    return secondsResult;
  }


  /**
   * returns a SQLite cursor with all boot-completed records, newest first
   */
  public Cursor getCursorForValueList() {
	// Aliasing record_id as _id gives Android cursor adapters the column name they require.
	String sqlString =
        "SELECT " + "record_id" + " as _id, "
      + COLNAME_DATETIME_UTC + " as datetime_utc, "
      + COLNAME_UPTIME_SECS + " as boottime "
      + " FROM " + TABNAME_UPTIME_MEASUREMENTS + " "
      + "WHERE " + COLNAME_EVENT_TYPE + "=" + UptimeEventTypesEnum.BOOT_COMPLETED.getEventTypeCode() + " "
      + "ORDER BY " + COLNAME_DATETIME_UTC + " DESC "
    ;

    Cursor result = getReadableDatabase().rawQuery(sqlString, null);

    return result;
  }


}
