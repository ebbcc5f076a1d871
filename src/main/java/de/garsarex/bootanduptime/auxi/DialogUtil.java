package de.garsarex.bootanduptime.auxi;

import android.app.AlertDialog;
import android.content.Context;

import de.garsarex.bootanduptime.R;
import de.garsarex.bootanduptime.types.IGlobalConstants;

/**
 * Shows simple dialogs with a title, a message and an OK button that closes them.
 */
public class DialogUtil implements IGlobalConstants {


	// methods
	public static void showDialog(Context context, String title, String message) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setTitle(title);
		dialogBuilder.setMessage(message);
		// A null listener lets the button just close the dialog.
		dialogBuilder.setPositiveButton(R.string.dialog_button_ok, null);
		dialogBuilder.show();
	}


	public static void showErrorDialog(Context context, String message) {
		showDialog(context, context.getString(R.string.dialog_title_error), message);
	}


}
