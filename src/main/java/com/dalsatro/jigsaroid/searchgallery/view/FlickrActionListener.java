/*
 * Looks up the action id for the chosen position in SearchGalleryActivity.flickrActionIds and runs
 * it through handleLinkAction.
 */
package com.dalsatro.jigsaroid.searchgallery.view;

import android.content.DialogInterface;

final class FlickrActionListener
        implements DialogInterface.OnClickListener {

    private SearchGalleryActivity activity;

    FlickrActionListener(SearchGalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int actionId = SearchGalleryActivity.flickrActionIds[which];
        try {
            SearchGalleryActivity.handleLinkAction(activity, actionId);
        } catch (NullPointerException e) {
        }
        // The dismiss runs whether the action finished normally or threw a NullPointerException.
        dialog.dismiss();
    }
}
