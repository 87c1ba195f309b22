package com.dalsatro.jigsaroid.searchgallery.view;

import android.view.View;

final class ApplyClickListener
        implements View.OnClickListener {

    private ImagePreviewDialog holder;

    ApplyClickListener(ImagePreviewDialog dialog) {
        holder = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Only saves the image. The dialog stays open.
        SearchGalleryActivity.saveImage(holder.activity);
    }
}
