/*
 * Click handler that closes its ImagePreviewDialog first and then starts the puzzle, using the
 * activity reached through that dialog.
 */
package com.dalsatro.jigsaroid.searchgallery.view;

import android.view.View;

final class DismissApplyListener
        implements View.OnClickListener {

    private ImagePreviewDialog holder;

    DismissApplyListener(ImagePreviewDialog dialog) {
        holder = dialog;
    }

    @Override
    public final void onClick(View view) {
        // The dialog closes before startPuzzle runs.
        holder.dismiss();
        SearchGalleryActivity.startPuzzle(holder.activity);
    }
}
