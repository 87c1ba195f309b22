/*
 * Saves the previewed image when a view is clicked, reaching the activity through the preview
 * dialog, which serves only to hold it.
 */
package com.dalsatro.jigsaroid.searchgallery.view;

import android.view.View;

final class SaveClickListener
        implements View.OnClickListener {

    private ImagePreviewDialog holder;

    SaveClickListener(ImagePreviewDialog dialog) {
        holder = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Only saves the image. The dialog stays open.
        SearchGalleryActivity.saveImage(holder.activity);
    }
}
