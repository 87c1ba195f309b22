/*
 * OK-button handler for CheckBoxDialog. It has the activity delete its save data, stores a
 * preference flag if the check box is ticked, and then closes the activity.
 */
package com.dalsatro.jigsaroid.puzzle2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.view.View;

final class ConfirmClickListener implements View.OnClickListener {
	private CheckBoxDialog dialog = null;
	
	ConfirmClickListener(CheckBoxDialog d) {
		dialog = d;
	}
	
	public final void onClick(View v) {
		dialog.activity.deleteSaveData();
		
		if (dialog.checkBox.isChecked()) {
			// Store don't display before flag in preference
			SharedPreferences prefs = dialog.activity.getSharedPreferences("NewPuzzleSetting", Activity.MODE_PRIVATE);
			Editor edit = prefs.edit();
		
			edit.putBoolean("removeSaveWithoutConfirm", true);
		
			// commit writes synchronously, so the flag is stored before closeActivity runs.
			edit.commit();
		}
		
		dialog.activity.closeActivity();
	}
}
