/*
 * Shows a two-button confirmation dialog on the given activity and reports the choice through the
 * listener: option 0 for Buy, 1 for Cancel.
 */
package com.velvonia.clockwidget.license;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class DialogBuilder
{
	/**
	 * Option 0 is Buy, option 1 is Cancel.
	 */
	public interface DilaogActionListener
	{
		void onDialogAction(int option);
	}

	public static void showPurchaseConfirmationDiag(Activity activity, String title, String message,
			final DilaogActionListener listener)
	{
		// show() builds and displays the dialog at once; nothing is returned, so the outcome
		// reaches the caller only through the listener.
		new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("Buy", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onDialogAction(0);
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onDialogAction(1);
					}
				})
				.show();
	}
}
