/*
 * Handles a tap on a gallery item. It looks up the tapped SearchResult by position and stores it
 * on the activity. If the result has an image URL, it records the result in a history store chosen
 * by searchTarget and opens the image preview dialog; otherwise it shows a toast.
 */
package com.dalsatro.jigsaroid.searchgallery.view;

import android.graphics.Bitmap;
import android.widget.Toast;

import com.dalsatro.common.ToastUtils;
import com.dalsatro.jigsaroid.R;
import com.dalsatro.jigsaroid.searchgallery.api.SearchHistoryStore;
import com.dalsatro.jigsaroid.searchgallery.deviantart.DeviantAuthorHistory;
import com.dalsatro.jigsaroid.searchgallery.api.picasa.AuthHistoryStore;
import com.dalsatro.jigsaroid.searchgallery.model.SearchResult;

final class ResultPreviewListener
        implements GalleryTapListener {

    private SearchGalleryActivity activity;

    ResultPreviewListener(SearchGalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemTapped(int idx, Bitmap bitmap) {
        // Taps do nothing while imageItems is null, when idx is past its end, or when the tapped
        // item's bitmap is still null.
        if (!(activity.imageItems == null)) {
            if ((idx < activity.imageItems.size()) && (bitmap != null)) {
                // The result is saved on the activity before the URL check, so it stays set even
                // when only the toast is shown.
                activity.searchResult = ((SearchResult) activity.imageItems.get(idx));
                if (activity.searchResult.imageUrl == null) {
                    ToastUtils.makeToast(activity.getApplicationContext(), R.string.no_preview_image, Toast.LENGTH_SHORT).show();
                } else {
                    // Targets 1, 2 and 3 each get their own history store; any other target
                    // records nothing but still opens the preview.
                    SearchHistoryStore history = null;
                    if (activity.searchTarget == 1) {
                        history = new AuthHistoryStore(activity.getApplicationContext());
                    } else if (activity.searchTarget == 2) {
                        history = new com.dalsatro.jigsaroid.searchgallery.flickr.AuthHistoryStore(activity.getApplicationContext());
                    } else if (activity.searchTarget == 3) {
                        history = new DeviantAuthorHistory(activity.getApplicationContext());
                    }
                    if (history != null)
                        history.addEntry(activity.searchResult);

                    activity.gallery.clearFocus();
                    activity.showDialog(SearchGalleryActivity.DIALOG_IMAGE_PREVIEW);
                }
            }
        }
    }
}
