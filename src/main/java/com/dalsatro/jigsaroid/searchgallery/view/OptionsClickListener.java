/*
 * Click handler that reads searchTarget from the activity behind its ImagePreviewDialog. Depending
 * on the value, it either opens the current image's link straight away or shows one of three
 * action-list dialogs. searchTarget is read at click time, so changes made after the listener was
 * built take effect.
 */
package com.dalsatro.jigsaroid.searchgallery.view;

import android.view.View;

final class OptionsClickListener
        implements View.OnClickListener {

    private ImagePreviewDialog holder;

    OptionsClickListener(ImagePreviewDialog dialog) {
        holder = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Targets 0 and 4 open the image's page at once. Targets 1, 2 and 3 open dialogs 2, 4 and 5.
        // Any other value does nothing.
        if (holder.activity.searchTarget == 0)
            SearchGalleryActivity.openImageLink(holder.activity);
        else if (holder.activity.searchTarget == 1)
            holder.activity.showDialog(SearchGalleryActivity.DIALOG_PICASA_ACTION);
        else if (holder.activity.searchTarget == 2)
            holder.activity.showDialog(SearchGalleryActivity.DIALOG_FLICKR_ACTION);
        else if (holder.activity.searchTarget == 3)
            holder.activity.showDialog(SearchGalleryActivity.DIALOG_DEVIANTART_ACTION);
        else if (holder.activity.searchTarget == 4)
            SearchGalleryActivity.openImageLink(holder.activity);
    }
}
