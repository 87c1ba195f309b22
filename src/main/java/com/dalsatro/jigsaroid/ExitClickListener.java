/*
 * A dialog button listener that clears the temporary save state kept by AppInstance, then
 * dismisses the dialog.
 */
package com.dalsatro.jigsaroid;

import android.content.DialogInterface;

final class ExitClickListener implements DialogInterface.OnClickListener {
	private MainActivity activity;

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		AppInstance.clearTempSaveState();
		dialog.dismiss();
	}

	ExitClickListener(MainActivity activity) {
		this.activity = activity;
	}
}
