package com.dalsatro.jigsaroid;

import android.content.DialogInterface;

/**
 * Landscape (positive) button of the orientation choice starts landscape mode; which is ignored.
 */
final class SelectLandscapeListener implements DialogInterface.OnClickListener {
    private SelectOrientationActivity activity;

    SelectLandscapeListener(SelectOrientationActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.launchLandscape();
    }
}
