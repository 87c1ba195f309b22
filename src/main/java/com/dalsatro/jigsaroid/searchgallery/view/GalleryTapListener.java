package com.dalsatro.jigsaroid.searchgallery.view;

import android.graphics.Bitmap;

/**
 * Called with the gallery item the user tapped.
 */
interface GalleryTapListener {
	/**
	 * position is the index of the tapped item, and bitmap the one it shows.
	 */
	public void onItemTapped(int position, Bitmap bitmap);
}
