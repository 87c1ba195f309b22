/*
 * Dialog button handler that calls finish on the puzzle activity, closing it when the button is
 * pressed.
 */
package com.dalsatro.jigsaroid.puzzle2;

import android.content.DialogInterface;

final class FinishActivityListener implements DialogInterface.OnClickListener {

    private NewPuzzleActivity activity;

    FinishActivityListener(NewPuzzleActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
