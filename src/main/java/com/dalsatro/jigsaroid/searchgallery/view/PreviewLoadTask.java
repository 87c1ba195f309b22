/*
 * Runnable that finishes a preview load on its ImagePreviewDialog under the dialog's syncLock. On
 * success it takes the bitmap from imageLoader, shows it, hands it to the activity's pageLoader
 * and enables the OK and save buttons. If loading failed, it shows an error built from the
 * loader's status.
 */
package com.dalsatro.jigsaroid.searchgallery.view;

import android.view.View;

final class PreviewLoadTask
        implements Runnable {

    private ImagePreviewDialog holder;

    PreviewLoadTask(ImagePreviewDialog dialog) {
        holder = dialog;
    }

    @Override
    public final void run() {
        synchronized (holder.syncLock) {
            if (!(holder.previewImage == null))
                if (!(holder.activity.pageLoader == null))
                    if (!(holder.imageLoader == null)) {
                        if (holder.imageLoader.isLoaded()) {
                            holder.bitmap = holder.imageLoader.getBitmap();
                            holder.previewImage.setImageBitmap(holder.bitmap);
                            holder.activity.pageLoader.setBitmap(holder.bitmap);
                            holder.okButton.setEnabled(true);
                            holder.saveButton.setEnabled(true);
                        } else {
                            holder.showError(holder.imageLoader.status);
                        }
                    }
            // The loader is cleared even when one of the three null checks fails, so a later run
            // finds it null and skips the update.
            holder.imageLoader = null;
        }
        // The progress bar is hidden outside the lock, in each path.
        holder.progressBar.setVisibility(View.INVISIBLE);
    }
}
