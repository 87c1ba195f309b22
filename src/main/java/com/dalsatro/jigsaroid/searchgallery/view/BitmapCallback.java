package com.dalsatro.jigsaroid.searchgallery.view;

import android.graphics.Bitmap;

/**
 * Callback interface for asynchronous bitmap loading.
 */
interface BitmapCallback {
	/**
	 * position tells which requested item the bitmap belongs to.
	 */
	public void onBitmapLoaded(int position, Bitmap bitmap);
}
