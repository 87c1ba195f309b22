/*
 * Scanner client that asks the media scanner to scan the activity's saved image once connected.
 * When the scan finishes, it disconnects, clears the activity's scanner and posts the result to
 * the activity's message handler: message 7 when the scan returns a uri, message 8 when it returns
 * none. Message 8 is also posted if starting the scan throws.
 */
package com.dalsatro.jigsaroid.searchgallery.view;

import android.media.MediaScannerConnection;
import android.net.Uri;

final class MediaScanListener
        implements MediaScannerConnection.MediaScannerConnectionClient {

    private SearchGalleryActivity activity;

    MediaScanListener(SearchGalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onMediaScannerConnected() {
        // Any exception from scanFile is reported as message 8, so the activity still receives a
        // result.
        try {
            activity.mediaScanner.scanFile(activity.savedImagePath, "image/*");
        } catch (IllegalStateException e) {
            if (activity.messageHandler != null)
                activity.messageHandler.sendMessage(activity.messageHandler.obtainMessage(8));
        } catch (Exception e) {
            if (activity.messageHandler != null)
                activity.messageHandler.sendMessage(activity.messageHandler.obtainMessage(8));
        }
    }

    @Override
    public final void onScanCompleted(String path, Uri uri) {
        String logMessage = "onScanCompleted path:" + path + "uri:" + uri;
        // The null check covers a scanner that has already been cleared.
        if (activity.mediaScanner != null) {
            activity.mediaScanner.disconnect();
            SearchGalleryActivity.clearMediaScanner(activity);
        }
        if (uri != null) {
            if (activity.messageHandler != null) {
                activity.messageHandler.sendMessage(activity.messageHandler.obtainMessage(7));
            }
        } else if (activity.messageHandler != null) {
            activity.messageHandler.sendMessage(activity.messageHandler.obtainMessage(8));
        }
    }

}
