/*
 * Dialog button handler that discards the temporary saved game state in AppInstance and then
 * closes the puzzle activity through closeActivity.
 */
package com.dalsatro.jigsaroid.puzzle2;

import android.content.DialogInterface;

import com.dalsatro.jigsaroid.AppInstance;

final class ConfirmListener implements DialogInterface.OnClickListener {
    private NewPuzzleActivity activity;

    ConfirmListener(NewPuzzleActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        AppInstance.clearTempSaveState();
        this.activity.closeActivity();
    }
}
