/*
 * A dialog button listener that asks MainActivity to show dialog 16, then cancels the dialog that
 * was clicked.
 */
package com.dalsatro.jigsaroid;

import android.content.DialogInterface;

final class ShowDialogClickListener implements DialogInterface.OnClickListener {
	private MainActivity activity;

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.activity.showDialog(16);
		dialog.cancel();
	}

	ShowDialogClickListener(MainActivity activity) {
		this.activity = activity;
	}
}
