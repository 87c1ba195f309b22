/*
 * Click handler that cancels the ImagePreviewDialog passed to its constructor; the clicked view is
 * ignored, so any button can share it.
 */
package com.dalsatro.jigsaroid.searchgallery.view;

import android.view.View;

final class CancelClickListener
        implements View.OnClickListener {

    private ImagePreviewDialog holder;

    CancelClickListener(ImagePreviewDialog dialog) {
        holder = dialog;
    }

    @Override
    public final void onClick(View view) {
        holder.cancel();
    }
}
