/*
 * Dialog button handler that opens the activity's managed dialog with id 12 through showDialog and
 * then cancels the current dialog.
 */
package com.dalsatro.jigsaroid.puzzle2;

import android.content.DialogInterface;

final class ShowDialogListener implements DialogInterface.OnClickListener {

    private NewPuzzleActivity activity;

    ShowDialogListener(NewPuzzleActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        activity.showDialog(12);
        dialog.cancel();
    }
}
