/*
 * Close-button handler for NewFeatureDialog; it dismisses the dialog it was built with.
 */
package com.dalsatro.jigsaroid.puzzle2;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
	private NewFeatureDialog dialog = null;
	
	DismissClickListener(NewFeatureDialog d) {
		dialog = d;
	}
	
	public final void onClick(View v) {
		dialog.dismiss();
	}
}
