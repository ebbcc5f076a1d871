package de.garsarex.bootanduptime.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.garsarex.bootanduptime.R;
import de.garsarex.bootanduptime.auxi.DateTimeUtil;
import de.garsarex.bootanduptime.data.MyDatabaseManager;
import de.garsarex.bootanduptime.types.IGlobalConstants;

//===============================================================================================================================
/**
 * Activity where all values from the database are displayed.
 *
 *
 * 
 */
public class ValueListActivity
    extends AppCompatActivity
    implements IGlobalConstants
{
  /** Extra key to obtain last average value. */
  public static final String EXTRA_KEY_BOOTTIME_AVERAGE = "boottime_average";
  /** Extra key to obtain last standard deviation. */
  public static final String EXTRA_KEY_BOOTTIME_STDDEV = "boottime_stddev";

  /** Constant used for defaults. */
  protected static final int DEFAULT_BACKGROUND_COLOR_WHITE = 0x00ffffff;

  /** Value used for detecting outliers: values higher than this border are marked in this list with negative background color. */
  protected double _outlierBorderHigh = -1.0;
  /** Value used for detecting outliers: values lower than this border are marked in this list with positive background color. */
  protected double _outlierBorderLow = -1.0;
  /** Outlier detection is needed. */
  protected boolean _outlierDetectionEnabled = false;

  /** Background color to be set for values that are outliers and have positive connotation, e.g. shorter boot times. */
  protected int _backgroundColorForOutlierPositive = DEFAULT_BACKGROUND_COLOR_WHITE;
  /** Background color to be set for values that are outliers and have negative connotation, e.g. longer boot times. */
  protected int _backgroundColorForOutlierNegative = DEFAULT_BACKGROUND_COLOR_WHITE;

  //-----------------------------------------------------------------------------------------------------------------------------
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.values_activity);

    // Fill list with all values from DB.
    MyDatabaseManager dbManager = MyDatabaseManager.getSingletonInstance(this);

    // bindView() reads columns 1 and 2 of this cursor as date and value.
    Cursor cursor = dbManager.getCursorForValueList();
    ListAdapter listAdapter = new MyCustomCursorAdapter(this, cursor);

    ListView listView = (ListView)findViewById(R.id.list_values);
    listView.setAdapter(listAdapter);

    // Define tool bar.
    Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar_2);
    setSupportActionBar(myToolbar);
    getSupportActionBar().show();

    // Use number of records for App-Title.
    String numRecordsStr = "" + cursor.getCount();
    // cursor.getCount() is the number of rows listed, filled into the placeholder of the title.
    this.setTitle(this.getString(R.string.title_list_of_values, numRecordsStr));

    // Rows are bound during layout after onCreate() returns, so the borders set here are in place
    // before the first bindView().
    this.initializeValuesforOutlierDetection();
  }

  //-----------------------------------------------------------------------------------------------------------------------------
  @Override
  protected void onDestroy()
  {
    // Close the cursor that onCreate() handed to the list adapter.
    ((CursorAdapter) ((ListView) findViewById(R.id.list_values)).getAdapter()).getCursor().close();
    super.onDestroy();
  }

  //-----------------------------------------------------------------------------------------------------------------------------
  /**
   * Obtain values needed for outlier detection from Intent (e.g the most recent avg and stddev value for BOOT_COMPLETED time).
   */
  protected void initializeValuesforOutlierDetection()
  {
    Intent intent = getIntent();

    if (intent.hasExtra(EXTRA_KEY_BOOTTIME_AVERAGE) == true)
    {
      double bootTimeAvg = intent.getIntExtra(ValueListActivity.EXTRA_KEY_BOOTTIME_AVERAGE, -1);

      if (intent.hasExtra(EXTRA_KEY_BOOTTIME_STDDEV) == true)
      {
        double bootTimeStdDev = intent.getIntExtra(ValueListActivity.EXTRA_KEY_BOOTTIME_STDDEV, -1);

        // The band is avg plus or minus one stddev. For example, avg 40 and stddev 5 give a low
        // border of 35 and a high border of 45.
        _outlierBorderHigh = bootTimeAvg + bootTimeStdDev;
        _outlierBorderLow = bootTimeAvg - bootTimeStdDev;
        _outlierDetectionEnabled = true;
        // The colors are read only when detection is enabled. Otherwise the white defaults stay.
        _backgroundColorForOutlierPositive = this.getResources().getColor(R.color.outlier_positive);
        _backgroundColorForOutlierNegative = this.getResources().getColor(R.color.outlier_negative);
      }
      else
      {
        Log.i(TAG4LOGGING, "StdDev value not found as extra in intent, so no outlier calculation.");
        _outlierDetectionEnabled = false;
      }

    }
    else
    {
      Log.i(TAG4LOGGING, "Avg value not found as extra in intent, so no outlier calculation.");
      _outlierDetectionEnabled = false;
    }
  }

  //-----------------------------------------------------------------------------------------------------------------------------
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.value_list_menu, menu);
    return true;
  }

  //-----------------------------------------------------------------------------------------------------------------------------
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean returnValue = true;

    switch (item.getItemId())
    {
      case R.id.menu_option_help:
        Intent intent = new Intent(this, HelpActivity.class);
        intent.putExtra(HelpActivity.EXTRA_KEY_HELP_PAGE, "help_valuelist.html");
        startActivity(intent);
        break;

      case R.id.menu_option_close:
        this.finish();
        break;

      default:
        // Unhandled items return false so normal menu processing continues.
        returnValue = false;
    }

    return returnValue;
  }

  /**
   * Custom CursorAdapter for retrieving and display values from database as ListView.
   */
  protected class MyCustomCursorAdapter
      extends CursorAdapter
  {
    protected LayoutInflater __layoutInflater = null;

    public MyCustomCursorAdapter(Context ctx, Cursor cursor)
    {
      super(ctx, cursor);
      __layoutInflater = LayoutInflater.from(ctx);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
      // As this method's call is embedded in an
      // "if (convertView == null)"-check, inflate is done only when needed.
      return __layoutInflater.inflate(R.layout.value_list_line, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
      // Column indexes depend on the column order of getCursorForValueList(). Index 1 holds the
      // date in seconds, index 2 the boot time value.
      long dateSeconds = cursor.getLong(MyDatabaseManager.CURSOR_COLUMNINDEX_DATETIME);
      int value = cursor.getInt(MyDatabaseManager.CURSOR_COLUMNINDEX_BOOTTIME);

      // Bind date.
      TextView dateTimeTextView  = (TextView) view.findViewById(R.id.date_of_record);
      // The null checks let the row layout omit either text view without crashing.
      if (dateTimeTextView != null)
      {
        // Put some spacing around value
        dateTimeTextView.setText(" " + DateTimeUtil.formatDate(dateSeconds) + " ");
      }

      TextView valueTextView  = (TextView) view.findViewById(R.id.value_of_record);
      if (valueTextView != null)
      {
        // Put some spacing around value
        valueTextView.setText(" " + value + " secs");

        // Every branch sets a background explicitly. Row views are recycled, so a row that showed
        // an outlier would otherwise keep its color. The default 0x00ffffff has alpha 0, so as an
        // ARGB color it is fully transparent.
        if (_outlierDetectionEnabled == true)
        {
          // Avg and stddev values were initialized before, so we can check for outliers.
          if (value > _outlierBorderHigh)
          {
            // So value is higher than average plus stddev.
            // Change background color to indicate that.
            valueTextView.setBackgroundColor(_backgroundColorForOutlierNegative);
          }
          else
          {
            // Comparisons are strict, so a value exactly on a border is not marked. With borders
            // 35 and 45, 45 stays unmarked, 46 gets the negative color and 34 the positive one.
            if (value < _outlierBorderLow)
            {
              // So value is lower than average minus stddev.
              // Change background color to indicate that.
              valueTextView.setBackgroundColor(_backgroundColorForOutlierPositive);
            }
            else
            {
              // So value is in between and shall not be marked as outlier.
              valueTextView.setBackgroundColor(DEFAULT_BACKGROUND_COLOR_WHITE);
            }
          }
        }
        else
        {
          // Outlier detection is disabled, so always set background color to default white.
          valueTextView.setBackgroundColor(DEFAULT_BACKGROUND_COLOR_WHITE);
        }

      }
    }
  }
}
//EOF
