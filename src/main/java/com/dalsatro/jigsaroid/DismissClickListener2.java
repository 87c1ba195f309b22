package com.dalsatro.jigsaroid;

import android.content.DialogInterface;

final class DismissClickListener2 implements DialogInterface.OnClickListener {
    private MainActivity activity;

    @Override
	public final void onClick(DialogInterface dialog,  int which) {
		// dismiss skips the cancel listener; only dismiss listeners fire.
		dialog.dismiss();
	}

	DismissClickListener2(MainActivity activity) {
        this.activity = activity;
    }
}
