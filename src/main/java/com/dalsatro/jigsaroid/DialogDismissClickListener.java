/*
 * A dialog button listener that dismisses the dialog without firing its cancel listener, unlike
 * cancel().
 */
package com.dalsatro.jigsaroid;

import android.content.DialogInterface;

final class DialogDismissClickListener implements DialogInterface.OnClickListener {
    private MainActivity activity;

    @Override
	public final void onClick(DialogInterface dialog,  int which) {
		dialog.dismiss();
	}

	DialogDismissClickListener(MainActivity activity) {
        this.activity = activity;
    }
}
