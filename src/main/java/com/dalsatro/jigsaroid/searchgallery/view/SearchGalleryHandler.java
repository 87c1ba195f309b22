/*
 * Receives numbered messages on its looper's thread and applies them to the gallery activity. It
 * sets gallery slot bitmaps, toggles tapped state and shows or dismisses the search and loading
 * dialogs. After a save it shows a toast. Messages that arrive after the activity is gone are
 * dropped.
 */
package com.dalsatro.jigsaroid.searchgallery.view;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dalsatro.common.ToastUtils;
import com.dalsatro.jigsaroid.R;

import java.lang.ref.WeakReference;

final class SearchGalleryHandler extends Handler {

	/**
	 * A weak reference, so pending messages do not keep the activity alive.
	 */
	private final WeakReference activityRef;
	
	SearchGalleryHandler(SearchGalleryActivity activity) {
		activityRef = new WeakReference(activity);
	}
	
	public final void handleMessage(Message msg) {
		
		super.handleMessage(msg);

		int msgId = msg.what;
		SearchGalleryActivity activity = 
			(SearchGalleryActivity)activityRef.get();
		if (activity == null) 
			return;
		
		switch (msgId) {
			// Load a bitmap into the specified gallery slot
			case 3:
				final int galleryIndex = msg.arg1;
				final int galleryBitmapStatus = msg.arg2;
				Bitmap galleryBitmap = null;
				boolean isRecyclable = false;
				// arg2 picks the bitmap: 1 uses the decoded bitmap in obj and marks it recyclable,
				// 0 uses the shared loading image, and any other value the broken image. The two
				// shared images are never marked recyclable.
				if (galleryBitmapStatus == 1) {
					galleryBitmap = (Bitmap)msg.obj;
					isRecyclable = true;
				} else if (galleryBitmapStatus == 0) {
					galleryBitmap = activity.loadingImage;
				} else {
					galleryBitmap = activity.brokenImage; 
				}
				activity.gallery.setBitmap(galleryIndex, galleryBitmap, isRecyclable);
				activity.gallery.invalidate();
				break;
				
			// Show the search dialog.
			case 1:
				activity.searchDialog.show();
				break;
			// Dismiss the search dialog.
			case 2:
				if (activity.searchDialog != null) {
					try {
						// dismiss throws IllegalArgumentException when the dialog's window is no
						// longer attached; that case is ignored.
						activity.searchDialog.dismiss();
					} catch (IllegalArgumentException ignore) {
					}
				}
				activity.gallery.invalidate();
				break;
			// Dismiss the loading dialog.
			case 8:
				if (activity.loadingDialog != null) {
					try {
						activity.loadingDialog.dismiss();
					} catch (IllegalArgumentException ignore) {
					}
				}
				break;
			case 5: {
				GalleryView gallery = activity.gallery;
				// obj must be a Boolean here, or the cast fails.
				gallery.setTapped(msg.arg1, ((Boolean)msg.obj).booleanValue());
				gallery.invalidate();
				break;
				}
			case 6:
				if (activity.loadingDialog != null) 
					activity.loadingDialog.show();
				break;
			case 7: {
				final StringBuffer msgBuffer = new StringBuffer();
				msgBuffer.append(activity.getString(R.string.save_is_complete));
				msgBuffer.append("\n\n");
				msgBuffer.append(activity.savedImagePath);
				// The toast shows the completion text followed by the saved file path.
				ToastUtils.makeToast(activity.getApplicationContext(), 
						msgBuffer.toString(), Toast.LENGTH_SHORT).show();
				if (activity.loadingDialog != null) {
					try {
						activity.loadingDialog.dismiss();
					} catch (IllegalArgumentException ignore) {
					}	
				}
				break;				
			}

			default:
				break;
				
		}
		
	}
	
}
