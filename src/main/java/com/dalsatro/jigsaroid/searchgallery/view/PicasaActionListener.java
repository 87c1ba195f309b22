/*
 * Maps the chosen position through SearchGalleryActivity.picasaActionIds to an action id and runs
 * it through handleLinkAction.
 */
package com.dalsatro.jigsaroid.searchgallery.view;

import android.content.DialogInterface;

final class PicasaActionListener
        implements DialogInterface.OnClickListener {

    private SearchGalleryActivity activity;

    PicasaActionListener(SearchGalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int actionId = SearchGalleryActivity.picasaActionIds[which];
        try {
            SearchGalleryActivity.handleLinkAction(activity, actionId);
        } catch (NullPointerException e) {
        }
        // The dismiss is reached even when the action threw a NullPointerException.
        dialog.dismiss();
    }
}
