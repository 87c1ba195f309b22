package com.dalsatro.jigsaroid.searchgallery.thumbnail;

import android.graphics.Bitmap;
import android.os.Handler;

import java.util.ArrayList;

/**
 * Uses worker thread to asynchronously retrieve the thumbnails.
 */
public abstract class ThumbnailLoaderBase extends Thread {

	private Handler handler;

	private ArrayList urls;

	private ArrayList positions;

	// Set at creation, so a stopTask before the thread starts holds; volatile so the worker sees
	// a stop from the UI thread.
	volatile boolean running = true;
	
	int tag;

	/**
	 * Default Constructor
	 * 
	 * @param handler
	 *            : handler used to post a message for each retrieved thumbnail
	 */
	public ThumbnailLoaderBase(Handler handler) {
		super();
		this.setName("ThumbnailGetter");
		this.handler = handler;
		this.urls = new ArrayList();
		this.positions = new ArrayList();
	}

	protected abstract Bitmap decodeUrl(String url);
	/**
	 * Stops the download task
	 */
	public final void stopTask() {
		this.running = false;
	}

	/**
	 * Adds a new thumbnail in the download list
	 * 
	 * @param path
	 *            : thumbnail path.
	 */
	public final void enqueue(final String path, final int position) {
		this.urls.add(path);
		this.positions.add(position);
	}

	@Override
	public void run() {
		Bitmap bmp = null;
		int i = 0;
		// The count is read once when the thread starts, so paths enqueued after that are not
		// fetched by this run.
		final int count = this.urls.size();
		while (i < count) { // for each item in our list :
			try {
				bmp = decodeUrl((String) this.urls.get(i));
			} catch (OutOfMemoryError e) {
				this.toString();
				e.toString();
				bmp = null;
			}
			// Each message carries what 3, arg1 the position, arg2 the tag and obj the bitmap,
			// which may be null. Once stopTask clears running, or there is no handler, the
			// remaining items are skipped.
			if (this.handler != null && this.running) {
				this.handler.sendMessage(this.handler.obtainMessage(
						3,
						((Integer) this.positions.get(i)).intValue(), this.tag, bmp));
			} else {
				break;
			}
			i++;
		}
		this.handler = null;
	}

}
