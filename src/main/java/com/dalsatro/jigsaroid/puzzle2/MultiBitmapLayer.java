/*
 * A layer holding several same-size ARGB frames, only one of which is active at a time.
 * drawBitmap, draw, clear, lockCanvas and getBitmap all act on the frame at frameIndex, so callers
 * choose a frame with setFrameIndex before drawing into it. Frame 0 is the bitmap created by the
 * base class.
 */
package com.dalsatro.jigsaroid.puzzle2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public final class MultiBitmapLayer extends BitmapLayer {

    private Bitmap[] frames;

    private int frameIndex;

    public MultiBitmapLayer(int width, int height, int frameCount) {
        super(width, height, true);
        this.frames = new Bitmap[frameCount];
        // Frame 0 reuses the inherited bitmap so the base field stays one of the frames;
        // frameCount must be at least 1 or this store throws.
        this.frames[0] = this.bitmap;
        for (int i = 1; i < frameCount; i++) {
            // Extra frames always carry alpha, matching the true passed to the base constructor.
            this.frames[i] = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        this.frameIndex = 0;
    }

    public final int getFrameIndex() {
        return this.frameIndex;
    }

    public final void setFrameIndex(int index) {
        if (index < 0)
            index = 0;
        else if (index >= this.frames.length) {
            // Out-of-range indexes are clamped rather than rejected: with 3 frames, 5 becomes 2
            // and -1 becomes 0.
            index = -1 + this.frames.length;
        }
        this.frameIndex = index;
    }

    public final void drawBitmap(Bitmap source, int x, int y) {
        new Canvas(this.frames[this.frameIndex]).drawBitmap(source, x, y, new Paint());
    }

    public final void draw(Canvas canvas, boolean isZoomOut) {
        if ((canvas == null) || (!this.visible) || (this.frames[this.frameIndex] == null)) {
            return;
        }
        if (!this.frames[this.frameIndex].isRecycled()) {
            // isZoomOut is used as the bitmap filter flag, smoothing the frame when the canvas
            // scales it.
            this.paint.setFilterBitmap(isZoomOut);
            canvas.drawBitmap(this.frames[this.frameIndex], this.offsetX, this.offsetY, this.paint);
        }
    }

    public final void clear() {
        // Only the active frame is erased; the other frames keep their pixels.
        if ((this.frames[this.frameIndex] != null) && (!this.frames[this.frameIndex].isRecycled())) {
            this.frames[this.frameIndex].eraseColor(Color.argb(0, 0, 0, 0));
        }
        // Offsets are reset even when the active frame is missing or recycled.
        this.offsetY = 0.0F;
        this.offsetX = 0.0F;
    }

    public final Canvas lockCanvas() {
        if (this.frames[this.frameIndex] == null) {
            return null;
        }
        return new Canvas(this.frames[this.frameIndex]);
    }

    public final Bitmap getBitmap() {
        return this.frames[this.frameIndex];
    }

    public final void recycle() {
        Bitmap frame;
        int count = this.frames.length;
        // Every frame is recycled, including frame 0, which is the inherited bitmap.
        for (int i = 0; i < count; i++) {
            frame = this.frames[i];
            if (frame != null) {
                frame.recycle();
            }
        }
    }
}
