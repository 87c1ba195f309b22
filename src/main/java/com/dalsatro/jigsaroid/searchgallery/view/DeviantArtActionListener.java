/*
 * Turns the chosen list position into an action id and passes it to
 * SearchGalleryActivity.handleLinkAction, then dismisses the dialog.
 */
package com.dalsatro.jigsaroid.searchgallery.view;

import android.content.DialogInterface;

final class DeviantArtActionListener
        implements DialogInterface.OnClickListener {

    private SearchGalleryActivity activity;

    DeviantArtActionListener(SearchGalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int actionId = SearchGalleryActivity.deviantArtActionIds[which];
        // A NullPointerException from the action is swallowed so that the dismiss below still
        // runs.
        try {
            SearchGalleryActivity.handleLinkAction(activity, actionId);
        } catch (NullPointerException e) {
        }
        dialog.dismiss();
    }
}
