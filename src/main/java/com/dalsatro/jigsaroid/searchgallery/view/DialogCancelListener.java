/*
 * Cancel handler for a dialog that either shows the confirm-search-cancel dialog or stops the
 * search and finishes the activity at once, depending on the running API level. The confirmation
 * path leaves stopping the search to whatever handles that dialog.
 */
package com.dalsatro.jigsaroid.searchgallery.view;

import android.content.DialogInterface;
import android.os.Build;

final class DialogCancelListener
        implements DialogInterface.OnCancelListener {

    private SearchGalleryActivity activity;

    DialogCancelListener(SearchGalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // API level 11 and up shows dialog 3. Older levels go straight to cancelSearchAndFinish.
        if (Build.VERSION.SDK_INT >= 11) {
            activity.showDialog(SearchGalleryActivity.DIALOG_CONFIRM_SEARCH_CANCEL);
        } else
            SearchGalleryActivity.cancelSearchAndFinish(activity);
    }
}
