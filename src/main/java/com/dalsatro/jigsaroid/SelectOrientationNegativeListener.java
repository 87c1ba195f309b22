package com.dalsatro.jigsaroid;

import android.content.DialogInterface;

/**
 * Negative button of the orientation choice starts landscape mode; which is ignored.
 */
final class SelectOrientationNegativeListener implements DialogInterface.OnClickListener {
    private SelectOrientationActivity activity;

    SelectOrientationNegativeListener(SelectOrientationActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.launchLandscape();
    }
}
