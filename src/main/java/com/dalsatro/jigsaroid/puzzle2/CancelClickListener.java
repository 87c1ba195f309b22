/*
 * Cancel-button handler for CheckBoxDialog: it cancels the dialog, then asks the owning activity
 * to close.
 */
package com.dalsatro.jigsaroid.puzzle2;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
	private CheckBoxDialog dialog = null;
	
	CancelClickListener(CheckBoxDialog d) {
		dialog = d;
	}
	
	public final void onClick(View v) {
		dialog.cancel();
		dialog.activity.closeActivity();
	}
}
