/*
 * A dialog button listener that cancels the dialog. Unlike dismiss, cancel also fires any cancel
 * listener attached to the dialog.
 */
package com.dalsatro.jigsaroid;

import android.content.DialogInterface;

final class DialogCancelClickListener implements DialogInterface.OnClickListener {
    private MainActivity activity;

    @Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

	DialogCancelClickListener(MainActivity activity) {
        this.activity = activity;
    }
}
