/*
 * A dialog button listener that stores the notice version through MainActivity, dismisses the
 * dialog, then asks MainActivity to offer resuming a temporary save.
 */
package com.dalsatro.jigsaroid;

import android.content.DialogInterface;

final class ResetClickListener implements DialogInterface.OnClickListener {
	private MainActivity activity;

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		this.activity.saveNoticeVersion();
		dialog.dismiss();

		this.activity.promptTempSaveResume();
	}

	ResetClickListener(MainActivity activity) {
		this.activity = activity;
	}
}
