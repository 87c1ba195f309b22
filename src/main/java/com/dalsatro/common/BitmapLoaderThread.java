package com.dalsatro.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

/**
 * Loads a bitmap off the UI thread and posts callback on handler when done, even if loading
 * failed.
 */
public class BitmapLoaderThread extends Thread {
	public int status;

	private boolean running;
	private boolean loaded;
	private Bitmap bitmap;
	private Runnable callback;
	private static String threadName = "BitmapGetter";
	private BitmapFactory.Options options;

	public Bitmap decodeBitmap() {
		return ImageUtils.decodeScaled(width, height,url,0);
	}


	public final void setCallback(Runnable callback) {
		this.callback = callback;
	}

	private Handler handler;
	protected String url;
	protected Context context;
	private long timeout = 5000;
	private long startTime;
	protected int width;
	protected int height;

	public BitmapLoaderThread(Context context, Handler handler, String url,
			int w, int h) {
		setName(threadName);
		this.context = context;
		this.handler = handler;
		this.url = url;
		this.running = false;
		this.width = w;
		this.height = h;
		options = new BitmapFactory.Options();
		startTime = 0;
	}

	public final Bitmap getBitmap() {
		return bitmap;
	}

	public final boolean isLoaded() {
		return this.loaded;
	}

	/**
	 * Stops the retry loop, removes any pending callback, and recycles and clears the bitmap.
	 */
	public void cancel() {
		running = false;
		if (handler != null) {
			handler.removeCallbacks(this.callback);
		}
		this.callback = null;
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	@Override
	public void run() {
		running = true;
		loaded = false;
		this.status = 0;
		final long startTime = System.currentTimeMillis();
		if (url != null) {
			// Loaders holding the same String instance run one at a time.
			final Object lock = url;
			synchronized (lock) {
				// After an OutOfMemoryError, collects garbage and retries every 500 ms until the 5
				// s timeout passes, the thread is interrupted or cancel is called.
				do {
					try {
						bitmap = decodeBitmap();
						running = false;
						break;
					} catch (OutOfMemoryError err) {
						try {
							System.gc();
							Thread.sleep(500);
						} catch (InterruptedException ee) {
							break;
						}
						if (System.currentTimeMillis() - startTime > timeout) {
							running = false;
							break;
						}
					}
				} while (running);
				if(bitmap != null){
					this.loaded = true;
				}
				// The callback also runs on failure; callers check isLoaded.
				if (this.callback != null && handler != null) {
					this.handler.post(this.callback);
				}
			}
			running = false;
		}
	}
}
