/*
 * Writes the boot-completed measurements from the database into a semicolon-separated file in the
 * public Downloads directory and returns that file. It takes a cursor from the database manager
 * and reads its columns through the manager's index constants. It formats each stored timestamp
 * through the date utility, and closes the cursor before each exception it raises itself once the
 * cursor exists. Problems are reported only by thrown exceptions, so callers must catch them.
 */
package de.garsarex.bootanduptime.auxi;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.util.Log;

import de.garsarex.bootanduptime.data.MyDatabaseManager;
import de.garsarex.bootanduptime.types.IGlobalConstants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;

public class ExportUtil implements IGlobalConstants {


	// constants
	protected static final String FILENAME_PREFIX = "BootTimeMeasurements_";


	// methods
	public static File createExportFileCsv(Context context) throws Exception {

    	MyDatabaseManager dbManager = MyDatabaseManager.getSingletonInstance(context);
		if (dbManager == null) {
   		  // should never happen
		  throw new Exception("Could not obtain DB manager for the creation of CSV export file.");
   		}

		Cursor cursor = dbManager.getCursorForValueList();
		if (cursor == null) {
		  // should not happen
		  throw new Exception("Could not obtain cursor from DB manager for the creation of CSV export file.");
		}
      // An empty result aborts the export, so no file containing only a header is created. The
      // cursor is closed first because it is not handed back.
      if (cursor.getCount() == 0) {
   		  cursor.close();
	      // pathological condition
   		  throw new Exception("Number of records retrieved from DB is zero.");
   		} 

		// obtain path to external storage
	    String pathToExternalStorage = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();

	    // The file name carries the current time, so exports made at different moments get
	    // different names.
	    String dateTimeForFilename = DateTimeUtil.formatDateForFilename(System.currentTimeMillis());

	    File file = new File(pathToExternalStorage + "/" + FILENAME_PREFIX + dateTimeForFilename + ".csv");
        Log.d(TAG4LOGGING, "Target file name for CSV export: " + file);
        
        // create PrintWriter object; the cursor is closed if the file cannot be created
        PrintWriter printWriter;
        try {
          // PrintWriter(File) creates the file or truncates an existing one. If the file cannot be
          // opened, the cursor is closed and the FileNotFoundException goes to the caller
          // unchanged.
          printWriter = new PrintWriter(file);
        } catch (FileNotFoundException ex) {
          cursor.close();
          throw ex;
        }
        
        // write header
        printWriter.println("Date; Time; Boot Time (secs);");

        // value lines
          boolean movedSuccessfully = cursor.moveToFirst();
          if (movedSuccessfully) {
      	    // Lines follow the cursor's order, newest boot first. Each line is date, time and
      	    // seconds, ending in a separator like the header.
      	    while (cursor.isAfterLast() == false) {
      		  // The same seconds-since-1970 value feeds both formatters, so date and hour-minute
      		  // always describe one instant.
      		  long secondsSince1970 = cursor.getLong(MyDatabaseManager.CURSOR_COLUMNINDEX_DATETIME);
      		  int bootTime = cursor.getInt(MyDatabaseManager.CURSOR_COLUMNINDEX_BOOTTIME);
      		  
      		  String dateString = DateTimeUtil.formatJustDate(secondsSince1970);
      		  String timeString = DateTimeUtil.formatJustHourAndMinutes(secondsSince1970);
      		  
      		  printWriter.println(dateString + ";" + timeString + ";" + bootTime + ";");
      		  
      		  movedSuccessfully = cursor.moveToNext();
      		  if (movedSuccessfully == false) {
      			  break;
      		  }
      	    }
          } else {
        	  cursor.close();
       	      // should never happen
       		  throw new Exception("Could not move to first record in cursor.");
          }
     
          // finalize   
          cursor.close();

          // PrintWriter swallows I/O errors; checkError() flushes and reports them.
          boolean writeFailed = printWriter.checkError();
          // The writer is closed before the failure result is acted on, so the file handle is
          // released even when writing failed.
          printWriter.close();
          if (writeFailed) {
            throw new Exception("Could not write CSV export file: " + file);
          }

        return file;
	}


}
