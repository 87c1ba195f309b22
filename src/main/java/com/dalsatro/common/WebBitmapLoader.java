package com.dalsatro.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.webkit.WebView;

import java.io.EOFException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

public final class WebBitmapLoader extends BitmapLoaderThread {
	private int maxWidth;
	private int maxHeight;
	String userAgent;

	public WebBitmapLoader(Context context, Handler handler, String url,
			int w, int h, int maxW, int maxH, Context cont) {
		super(context, handler, url, w, h);
		this.maxWidth = maxW;
		this.maxHeight = maxH;
		// Creating a WebView must happen on the UI thread; it is used only to read the browser's
		// user agent string.
		this.userAgent = (new WebView(cont)).getSettings().getUserAgentString();
	}

	/**
	 * Downloads url to the private file temp.png, then decodes it to fit about 1.5 times dstW x
	 * dstH. Status codes: 1 connect failure, 2 HTTP 4xx, 3 other non-200, 4 out of memory, 5
	 * timeout, 6 other I/O error.
	 */
	private Bitmap downloadAndDecode(float dstW, float dstH,
			String url) {
		Bitmap bitmap = null;
		InputStream istream = null;
		FileOutputStream out = null;
		ContentFetcher fetcher = null;
		String tmpFileName = "temp.png";
		try {
			int status;
			// API level 8 and below use HttpClient; later levels use HttpURLConnection.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
				fetcher = new HttpClientFetcher(this, url);
			} else {
				fetcher = new UrlConnectionFetcher(this, url);
			}
			status = fetcher.sendRequest();
			if (status == 200) {
				// Every call writes the same file name, replacing the previous download.
				out = context.openFileOutput(tmpFileName, Context.MODE_PRIVATE);
			} else {
				final String s;
				s = "GetUrlContent get an err http status:" + status;
				if (status / 100 == 4) {
					this.status = 2;
					return bitmap;
				}
				this.status = 3;
				return bitmap;
			}

			byte data[] = new byte[256 * 1024];
			long totalBytesRead = 0L;
			long contentLength = 0L;
			bitmap = null;
			istream = fetcher.openStream();
			contentLength = fetcher.getContentLength();
			// A known length reads until that many bytes arrive, and a stream that ends before is an
			// I/O error; -1 reads until end of stream; 0 writes nothing.
			if (contentLength > 0L) {
				int bytesRead = 0;
				do {
					bytesRead = istream.read(data);
					if (bytesRead > 0) {
						out.write(data, 0, bytesRead);
					} else {
						throw new EOFException();
					}
					totalBytesRead += bytesRead;
				} while (totalBytesRead < contentLength);
			} else {
				if (contentLength == -1L) {
					int bytesAvailable;
					for (; (bytesAvailable = istream.read(data)) > 0; out
							.write(data, 0, bytesAvailable)) {
					}
				}
			}
			out.flush();
			out.close();
			out = null;
			istream.close();
			fetcher.close();
			String tmpFilePath = context.getFilesDir().getPath()
					+ "/"
					+ tmpFileName;
			// a second OutOfMemoryError while decoding is reported as status 4
			boolean retry = false;
			do {
				// Example: 200x200 gives a 300x300 target. A 1200x600 source has factors 4 and 2,
				// so inSampleSize is 4 and the result is 300x150.
				float targetW = 1.5F * dstW;
				float targetH = 1.5F * dstH;
				try {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(tmpFilePath, opt);
				float outW = opt.outWidth;
				float outH = opt.outHeight;
				int scale;
				// Sources smaller than the target keep their own size and are not enlarged.
				if (outW < targetW) {
					targetW = opt.outWidth;
				}
				if (outH < targetH) {
					targetH = opt.outHeight;
				}
				float widthFactor = opt.outWidth / targetW;
				float heightFactor = opt.outHeight / targetH;
				if (widthFactor > heightFactor) {
					scale = (int) widthFactor;
					targetH = (targetW / outW) * outH;
				} else {
					scale = (int) heightFactor;
					targetW = (targetH / outH) * outW;
				}
				opt.inJustDecodeBounds = false;
				opt.inSampleSize = scale;
				bitmap = null;
				Bitmap bmp = BitmapFactory.decodeFile(tmpFilePath, opt);
				if (bmp != null) {
					bitmap = Bitmap.createScaledBitmap(bmp, (int) targetW,
							(int) targetH, true);
					if (bitmap != bmp){
						bmp.recycle();
					}
				}
				retry = false;
				} catch (OutOfMemoryError e) {
					if (retry) {
						throw e;
					}
					retry = true;
				}
			} while (retry);
			return bitmap;
		} catch (ConnectException ce) {
			this.status = 1;
		} catch (SocketTimeoutException ste) {
			this.status = 5;
		} catch (OutOfMemoryError ome) {
			this.status = 4;
		} catch (IOException ie) {
			this.status = 6;
			return bitmap;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ex) {
				}
			}
		}
		return bitmap;
	}
	
	@Override
	public final Bitmap decodeBitmap() {
		return downloadAndDecode(this.width, this.height,this.url);
	}

	@Override
	public final void cancel() {
		super.cancel();
	}
}
