/*
 * Dialog button handler that cancels the dialog it belongs to, firing any cancel listener set on
 * it.
 */
package com.dalsatro.jigsaroid.puzzle2;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnClickListener {

    private NewPuzzleActivity activity;

    CancelListener(NewPuzzleActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
