/*
 * Dialog button handler that only cancels the dialog it is called for; the stored activity and the
 * button index are never read.
 */
package com.dalsatro.jigsaroid.searchgallery.view;

import android.content.DialogInterface;

final class CancelDialogListener
        implements DialogInterface.OnClickListener {

    private SearchGalleryActivity activity;

    CancelDialogListener(SearchGalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
