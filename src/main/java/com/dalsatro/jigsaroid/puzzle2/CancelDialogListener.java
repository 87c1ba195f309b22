/*
 * Dialog button handler that cancels its dialog, which also fires any cancel listener set on that
 * dialog.
 */
package com.dalsatro.jigsaroid.puzzle2;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
    private NewPuzzleActivity activity;

    CancelDialogListener(NewPuzzleActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
