/*
 * Downloads one image URL on a background thread, decodes it into a Bitmap and, back on the UI
 * thread, puts it into the given ImageView. A failed download or decode leaves the view untouched.
 */
package com.dalsatro.jigsaroid.searchgallery.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

final class BitmapDownloadTask extends AsyncTask{

	private SearchGalleryActivity activity;
	private ImageView thumbnail;
	
	public BitmapDownloadTask(
			SearchGalleryActivity activity, 
			ImageView thumbnail) {
		
		super();
		this.activity = activity;
		this.thumbnail = thumbnail;
		
	}
	
	protected Object doInBackground(Object... params) {
		// The cast needs execute to be called with a String array, as ImagePreviewDialog does;
		// only its first element is read.
		return downloadBitmap((String[])params);
	}

	protected void onPostExecute(Object result) {
		
		Bitmap bitmap = (Bitmap)result;
		if (bitmap != null) 
			if (thumbnail != null) 
				thumbnail.setImageBitmap(bitmap);
		
	}
	
	/**
	 * Returns null if the URL is malformed or opening or reading fails, and BitmapFactory yields
	 * null for data it cannot decode; onPostExecute skips a null result.
	 */
	private static Bitmap downloadBitmap(String... urlStrings) {
		
		InputStream urlStream;
		BufferedInputStream bufStream;
		Bitmap bitmap;
		URL url;
		
		bitmap = null;
		urlStream = null;
		bufStream = null;
		try {
			url = new URL(urlStrings[0]);
			urlStream = url.openStream();
			bufStream = new BufferedInputStream(urlStream, 65536);
			bitmap = BitmapFactory.decodeStream(bufStream);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			
			// Closing the buffered stream also closes the URL stream it wraps; an error while
			// closing is ignored.
			if (bufStream != null) {
				
				try {
					bufStream.close();
				} catch (IOException e) {
					
				}
					
			}
			
		}
		
		return bitmap;
	}
	
}
