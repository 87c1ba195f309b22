package com.dalsatro.jigsaroid;

import android.content.DialogInterface;

/**
 * Portrait (negative) button of the orientation choice starts portrait mode; which is ignored.
 */
final class SelectPortraitListener implements DialogInterface.OnClickListener {
    private SelectOrientationActivity activity;

    SelectPortraitListener(SelectOrientationActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.launchPortrait();
    }
}
