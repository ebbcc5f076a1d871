/*
 * Reports whether the device has a vibrator and runs the vibrator for one second. The check finds
 * hasVibrator on the Vibrator class by reflection and calls it on the system service. It maps the
 * Boolean result to a three-valued enum, and uses the middle value whenever no answer can be
 * obtained.
 */
package de.garsarex.bootanduptime.auxi;

import android.content.Context;
import android.os.Vibrator;
import android.util.Log;

import de.garsarex.bootanduptime.types.IGlobalConstants;

import java.lang.reflect.Method;

public class VibratorUtil implements IGlobalConstants {


	// enums
	public enum HasVibratorCheckResultEnum {
		NO_VIBRATOR,
		/**
		 * Returned when the method is not found, returns something other than a Boolean, or
		 * throws.
		 */
		DONT_KNOW,
		HAS_VIBRATOR;
	}


	// methods
	public static HasVibratorCheckResultEnum checkIfHasVibrator(final Context context) {

	  Vibrator vibratorService = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

	  // A missing service counts as no vibrator rather than as unknown.
	  if (vibratorService != null) {

	    // look up Vibrator::hasVibrator() via reflection and invoke it dynamically
	    Method hasVibratorMethod = null;
	    {
	      Class<Vibrator> vibratorClass = Vibrator.class;
	      Method[] methods = vibratorClass.getMethods();

	      for (Method currMethod : methods) {
	        String name = currMethod.getName();
	        // The name match ignores case and takes the first hit among the public methods,
	        // including inherited ones, that getMethods lists.
	        if ("hasVibrator".equalsIgnoreCase(name)) {
	      	  hasVibratorMethod = currMethod;
		      break;
		    }
	      }
	    }

	    if (hasVibratorMethod == null) {
	      // didn't find method, should never happen
          return HasVibratorCheckResultEnum.DONT_KNOW;
	    } else {
	      // perform dynamic invokation on Vibrator object
	      try {
	    	// Invoked without arguments on the service instance. Any reflection failure lands in
	    	// the catch below and yields DONT_KNOW.
	    	Object resultObject = hasVibratorMethod.invoke(vibratorService);
	    	if (resultObject instanceof Boolean) {
	    	  Boolean hasVibratorBoolean = (Boolean) resultObject;
	    	  if (hasVibratorBoolean) {
	            return HasVibratorCheckResultEnum.HAS_VIBRATOR;
	          } else {
	            return HasVibratorCheckResultEnum.NO_VIBRATOR;
	          }
	    	} else {
	    	  // should never happen
	          Log.w(
	           TAG4LOGGING,
	           "Dynamic invokation of Method Vibrator::hasVibrator() did not return Boolean object: " + resultObject
	          );

	          return HasVibratorCheckResultEnum.DONT_KNOW;
	    	}
		  } catch (Exception ex) {
            // should never happen - just report and swallow
			Log.e(
			  TAG4LOGGING,
			  "Exception during dynamic invocation of method Vibrator::hasVibrator(): " + ex
			);

			return HasVibratorCheckResultEnum.DONT_KNOW;
		  }
	    }
	  } else {
		// no vibration service for this device
		return HasVibratorCheckResultEnum.NO_VIBRATOR;
	  }
    }


	public static void runVibrator(final Context context) {
      Vibrator vibratorService = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

      if (vibratorService != null) {
    	// The value is in milliseconds, so the vibration lasts one second.
    	final long vibratorDuration = 1000; // millisecs
        vibratorService.vibrate(vibratorDuration);

        Log.d(TAG4LOGGING, "Vibrator was executed.");
      } else {
        // should never happen
        Log.w(
         TAG4LOGGING,
         "Could not vibrate because reference to vibrator service was null."
        );
      }
	}


}
