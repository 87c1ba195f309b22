package com.dalsatro.jigsaroid.searchgallery.view;

import android.content.DialogInterface;

final class StopSearchListener
        implements DialogInterface.OnClickListener {

    private SearchGalleryActivity activity;

    StopSearchListener(SearchGalleryActivity activity) {
        this.activity = activity;
    }

    /**
     * The dialog is dismissed in both cases. If cancelSearchAndFinish throws a NullPointerException, the
     * activity finishes.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            SearchGalleryActivity.cancelSearchAndFinish(activity);
        } catch (NullPointerException e) {
            activity.finish();
        }
        dialog.dismiss();
    }
}
