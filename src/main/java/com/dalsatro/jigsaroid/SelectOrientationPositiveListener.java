package com.dalsatro.jigsaroid;

import android.content.DialogInterface;

/**
 * Positive button of the orientation choice starts portrait mode; which is ignored.
 */
final class SelectOrientationPositiveListener implements DialogInterface.OnClickListener {
    private SelectOrientationActivity activity;

    SelectOrientationPositiveListener(SelectOrientationActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.launchPortrait();
    }
}
