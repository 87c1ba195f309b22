package com.dalsatro.jigsaroid.searchgallery.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Used internally by {@link GalleryView} to handle GUI painting.
 */
final class GalleryItemPainter {

	GalleryView view;
	Bitmap bitmap;
	/**
	 * A state of 1 means the item is tapped, and it is drawn with the tappedPaint overlay.
	 */
	int state;
	boolean recyclable;
	
	GalleryItemPainter(GalleryView view, Bitmap bitmap) {
		this.view = view;
		this.bitmap = bitmap;
		state = 0;
		recyclable = false;
	}

	/**
	 * Draws the bitmap centered into the given area, keeping its aspect ratio.
	 */
	static void draw(GalleryItemPainter painter, Canvas canvas, Rect rect) {
		if (painter.bitmap != null && !painter.bitmap.isRecycled()) {
			Bitmap bitmap = painter.bitmap;
			int bitmapWidth = bitmap.getWidth();
			int bitmapHeight = bitmap.getHeight();
			int areaWidth = rect.width();
			int areaHeight = rect.height();
			int drawHeight;
			int drawWidth;
			// Fits the limiting side. A 400x200 bitmap in a 100x100 area gives ratios of 4 against
			// 2, so the width fills 100 and the height becomes 50.
			if ((float) bitmapWidth / areaWidth > (float) bitmapHeight / areaHeight) {
				drawHeight = Math.round(bitmapHeight * ((float) areaWidth / bitmapWidth));
				drawWidth = areaWidth;
			} else {
				drawWidth = Math.round((float) areaHeight / bitmapHeight * bitmapWidth);
				drawHeight = areaHeight;
			}
			// Shrinks by 4 so the centred image keeps a 2-pixel border. For example, a 100-wide
			// area draws 96 pixels at offset 2.
			drawWidth -= 4;
			drawHeight -= 4;
			int offsetX = (areaWidth - drawWidth) / 2;
			int offsetY = (areaHeight - drawHeight) / 2;
			if (offsetX < 0) {
				offsetX = 0;
			}
			if (offsetY < 0) {
				offsetY = 0;
			}
			Rect dest = new Rect(rect.left + offsetX, rect.top + offsetY,
					offsetX + rect.left + drawWidth, offsetY + rect.top + drawHeight);
			if (painter.bitmap != null && !painter.bitmap.isRecycled()) {
				canvas.drawBitmap(painter.bitmap, null, dest, null);
			}
			// Tapped items get an overlay.
			if (painter.state == 1) {
				canvas.drawRect(dest, painter.view.tappedPaint);
			}
		}
	}
	
}
