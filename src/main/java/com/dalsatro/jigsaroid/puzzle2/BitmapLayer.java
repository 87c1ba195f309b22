/*
 * An offscreen bitmap layer that callers fill through drawBitmap or the canvas returned by
 * lockCanvas, place with setOffset, and paint onto a target canvas with draw. It paints nothing
 * until setVisible(true) has been called. After recycle the bitmap field is null, so draw, clear
 * and lockCanvas do nothing or return null.
 */
package com.dalsatro.jigsaroid.puzzle2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class BitmapLayer {

    protected Bitmap bitmap;

    protected float offsetX;

    protected float offsetY;

    protected Paint paint;

    protected boolean visible;

    public BitmapLayer(int width, int height, boolean hasAlpha) {
        // ARGB_8888 keeps a per-pixel alpha channel; RGB_565 has no alpha and uses 2 bytes per
        // pixel instead of 4.
        this.bitmap = Bitmap.createBitmap(width, height,
                hasAlpha ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        this.paint = new Paint();
    }

    public final void setOffset(int x, int y) {
        this.offsetX = x;
        this.offsetY = y;
    }

    public void drawBitmap(Bitmap source, int x, int y) {
        // Each call wraps the layer bitmap in a fresh Canvas and copies source with its top-left
        // corner at (x, y) in layer coordinates.
        new Canvas(this.bitmap).drawBitmap(source, x, y, new Paint());
    }

    public void draw(Canvas canvas, boolean filter) {
        if ((canvas == null) || (!this.visible) || (this.bitmap == null)) {
            return;
        }
        // Drawing a recycled bitmap throws, so a layer whose pixels have been freed elsewhere is
        // skipped.
        if (!this.bitmap.isRecycled()) {
            // filter turns on bilinear filtering, which only matters when the target canvas scales
            // the bitmap.
            this.paint.setFilterBitmap(filter);
            canvas.drawBitmap(this.bitmap, this.offsetX, this.offsetY, this.paint);
        }
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void clear() {
        if (this.bitmap != null) {
            this.bitmap.eraseColor(Color.argb(0, 0, 0, 0));
            this.offsetY = 0.0F;
            this.offsetX = 0.0F;
        }
    }

    public Canvas lockCanvas() {
        if (this.bitmap == null)
            return null;
        return new Canvas(this.bitmap);
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public void recycle() {
        if (this.bitmap != null) {
            this.bitmap.recycle();
            this.bitmap = null;
        }
    }
}
