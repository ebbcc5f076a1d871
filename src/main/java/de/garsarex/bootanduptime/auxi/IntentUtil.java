package de.garsarex.bootanduptime.auxi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import de.garsarex.bootanduptime.types.IGlobalConstants;

/**
 * Builds the e-mail intent for the export and checks whether an installed app can take it.
 */
public class IntentUtil implements IGlobalConstants {


	// methods
	public static Intent createEMailIntent(String subject, String body, Uri attachment) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// This MIME type offers the intent to e-mail apps only.
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		intent.putExtra(Intent.EXTRA_STREAM, attachment);
		return intent;
	}


	public static boolean isIntentSupported(Context context, Intent intent) {
		PackageManager packageManager = context.getPackageManager();
		return packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty() == false;
	}


}
