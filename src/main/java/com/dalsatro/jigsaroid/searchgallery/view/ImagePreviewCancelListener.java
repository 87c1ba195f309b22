/*
 * When the preview dialog is cancelled, hides its progress bar and stops any running image loader,
 * taking the dialog's syncLock as onStart does when it starts the loader.
 */
package com.dalsatro.jigsaroid.searchgallery.view;

import android.content.DialogInterface;
import android.view.View;

final class ImagePreviewCancelListener implements DialogInterface.OnCancelListener {
    private ImagePreviewDialog dialog;

    ImagePreviewCancelListener(ImagePreviewDialog dialog) {
        this.dialog = dialog;
    }

    public final void onCancel(DialogInterface canceledDialog) {
        dialog.progressBar.setVisibility(View.INVISIBLE);
        synchronized (dialog.syncLock) {
            if (dialog.imageLoader != null) {
                dialog.imageLoader.cancel();
            }
        }
    }
}
