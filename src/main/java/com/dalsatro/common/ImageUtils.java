package com.dalsatro.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class ImageUtils {

	/**
	 * Decodes the file downsampled by the integer part of the source-to-destination ratio, rotates
	 * it by rotate degrees, then scales it to fit dstW x dstH keeping the aspect ratio. Returns
	 * null if decoding fails.
	 */
	public static Bitmap decodeScaled(float dstW, float dstH,
			String filePath, int rotate) {
		Bitmap bitmap = null;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// The first pass reads only the dimensions and allocates no pixels.
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opt);
		float outW;
		float outH;
		// For 90 or 270 degrees the output's width and height swap.
		if (rotate == 0 || rotate == 180) {
			outW = opt.outWidth;
			outH = opt.outHeight;
		} else {
			outW = opt.outHeight;
			outH = opt.outWidth;
		}
		float scaleW = outW / dstW;
		float scaleH = outH / dstH;
		int scaleInt;
		// Example: a 2000x1000 source with 400x400 and rotate 0 gives scaleW 5 and scaleH 2.5, so
		// inSampleSize is 5 and the output is 400x200.
		if (scaleW > scaleH) {
			scaleInt = (int) scaleW;
			dstH = (dstW / outW) * outH;
		} else {
			scaleInt = (int) scaleH;
			dstW = (dstH / outH) * outW;
		}
		String debugMessage = "getSrcBitmap() scale:" + scaleInt + " dw:" + dstW + " dh:"
				+ dstH;
		opt.inJustDecodeBounds = false;
		opt.inSampleSize = scaleInt;
		Bitmap bmp = BitmapFactory.decodeFile(filePath, opt);
		if (bmp != null) {
			if (rotate != 0) {
				Matrix m = new Matrix();
				m.setRotate(rotate);
				bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
						bmp.getHeight(), m, true);
			}
			bitmap = Bitmap.createScaledBitmap(bmp, (int) dstW, (int) dstH,
					true);
			// createScaledBitmap can return its input when the size is unchanged, so the source is
			// recycled only if it is a different object.
			if (bitmap != bmp){
				bmp.recycle();
			}
		}
		return bitmap;
	}
	
	/**
	 * Writes bmp as PNG to pathName/imageName, creating directories as needed. Returns that path,
	 * or null if bmp is null or writing fails.
	 */
	public static String saveBitmap(Bitmap bmp,String pathName,
			String imageName) {
		String imagePath = null;
		File appDir = new File(pathName);
		if (!appDir.exists()) {
			appDir.mkdirs();
		}
		File file = new File(pathName, imageName);
		OutputStream os = null;
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			os = new FileOutputStream(file);
			if (bmp != null) {
				bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
				imagePath = pathName + "/" + imageName;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
				}
			}
		}
		return imagePath;
	}
	
	public static byte[] toPngBytes(final Bitmap bitmap) {
		return compressPng(downscale(bitmap));
	}
	
	/**
	 * Retries once after an OutOfMemoryError; a second one returns null.
	 */
	public static byte[] compressPng(final Bitmap bitmap) {
		byte[] data = null;
		if (bitmap != null) {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			int tryCount = 0;
			boolean retry;
			do {
				retry = false;
				try {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
				} catch (OutOfMemoryError err) {
					retry = true;
					os.reset();
					if (tryCount++ > 0) {
						return data;
					}
					try {
						System.gc();
						Thread.sleep(100);
					} catch (Exception e) {
					}
				}
			} while (retry);
			data = os.toByteArray();
		}
		return data;
	}

	static final float LIMIT_WIDTH = 256;
	static final float LIMIT_HEIGHT = 256;

	/**
	 * Fits the bitmap within 256x256 keeping its aspect ratio and converts it to RGB_565. Smaller
	 * images are enlarged, for example 1024x512 and 100x50 both become 256x128. Returns null for
	 * null or zero-sized input.
	 */
	private static Bitmap downscale(final Bitmap bitmap) {
		Bitmap thumbnail = null;
		if (bitmap != null) {
			float orgWidth = bitmap.getWidth();
			float orgHeight = bitmap.getHeight();
			if (orgWidth <= 0 || orgHeight <= 0) {
				return null;
			}
			float dstWidth;
			float dstHeight;
			float scaleW = orgWidth / LIMIT_WIDTH;
			float scaleH = orgHeight / LIMIT_HEIGHT;
			if (scaleW > scaleH) {
				dstWidth = LIMIT_WIDTH;
				dstHeight = (dstWidth / orgWidth) * orgHeight;
			} else {
				dstHeight = LIMIT_HEIGHT;
				dstWidth = (dstHeight / orgHeight) * orgWidth;
			}
			// retries once after an OutOfMemoryError; other exceptions keep the current retry state
			boolean retry = false;
			do {
				try {
					thumbnail = Bitmap.createScaledBitmap(bitmap, (int) dstWidth,
							(int) dstHeight, false).copy(Bitmap.Config.RGB_565, true);
					retry = false;
				} catch (OutOfMemoryError err) {
					if (retry) {
						return thumbnail;
					}
					try {
						Thread.sleep(100);
						System.gc();
					} catch (Exception e2) {
					}
					retry = true;
				} catch (Exception ex) {
				}
			} while (retry);
		}
		return thumbnail;
	}
}
