/*
 * Draws and hit-tests a button bitmap with a rounded outline, placed flush into one corner of a
 * material rectangle; the side value 1 to 4 picks the corner. Shared static paints supply a gray
 * tint, an orange tint and a yellow glow. draw uses the gray tint with a plain outline, or the
 * orange tint with a glow outline when highlighted. A hidden button draws nothing and reports no
 * hits.
 */
package com.dalsatro.jigsaroid.puzzle2;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;

/**
 * A button bitmap with a rounded outline, placed against one side (1-4) of the material.
 */
public final class CornerButton {
    private static final int HIGHLIGHT_COLOR = Color.rgb(255, 255, 128);

    private static Paint glowPaint = new Paint();
    static {
        glowPaint.setMaskFilter(new BlurMaskFilter(12, BlurMaskFilter.Blur.SOLID));
        glowPaint.setColor(HIGHLIGHT_COLOR);
    }
    
    private static Paint orangePaint = new Paint();
    static {
        ColorFilter filter = new PorterDuffColorFilter(Color.rgb(0xff, 0x80, 0x00), PorterDuff.Mode.SRC_ATOP);
        orangePaint.setColorFilter(filter);
    }
    
    private static Paint grayPaint = new Paint();
    static {
        ColorFilter filter = new PorterDuffColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP);
        grayPaint.setColorFilter(filter);
    }
    
    private Bitmap bitmap = null;
    private Matrix rotation = null; 
    private RectF bounds = null;
    private Path outline = null;
    private Paint paint = null;
    
    boolean visible = false;
    boolean highlighted = false;
    
    int side = 0;
    
    CornerButton(Bitmap bitmap, RectF bounds, int side) {
    	this.bitmap = bitmap;
        // Copied so that offsetTo in alignToEdge never moves the caller's rectangle.
        this.bounds = new RectF(bounds);
        this.side = side;

    	visible = true;
    	highlighted = false;
    	
        outline = new Path();
        // The outline is built at the origin, sized like the button. draw translates the canvas to
        // bounds.left and bounds.top before drawing it, so moving the button never requires
        // rebuilding the path.
        outline.addRoundRect(new RectF(0, 0, bounds.width(), bounds.height()), 2, 2, Path.Direction.CCW);
        
        rotation = new Matrix();
        int angle = 0;
        switch (side) {
        case 2:
        	angle = 270;
        	break;
        case 3:
        	angle = 180;
        	break;
        case 4:
        	angle = 90;
        	break;
        }
        rotation.setRotate(angle);
    	
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    final void draw(Canvas canvas, int color) {
    	if (visible == false) {
    		return;
    	}
    	
    	// The color argument only affects the plain outline; the highlighted glow paint keeps its
    	// own yellow.
    	paint.setColor(color);
    	
    	// Target Outline
    	canvas.save();
    	canvas.translate(bounds.left, bounds.top);
    	
    	Paint outlinePaint = paint;
    	Paint bitmapPaint = grayPaint;
    	
    	if (highlighted == true) {
    		outlinePaint = glowPaint;
    		bitmapPaint = orangePaint;
    	}
    	
        canvas.drawPath(outline, outlinePaint);
        // The canvas is restored first because drawBitmap places the bitmap with bounds in
        // untranslated coordinates.
        canvas.restore();
        
        canvas.drawBitmap(bitmap, null, bounds, bitmapPaint);
    }
    
    final void alignToEdge(RectF materialBounds) {
		float x = 0;
		float y = 0;

		// Example: material 0,0,400,300 and a 40 by 40 button put side 2 at (360, 0) and side 3 at
		// (360, 260). A side outside 1 to 4 moves the button to (0, 0).
		switch (side) {
		case 1:
			x = materialBounds.left;
			y = materialBounds.top;
			break;
		case 2:
			x = materialBounds.right - bounds.width();
			y = materialBounds.top;
			break;
		case 3:
			x = materialBounds.right - bounds.width();
			y = materialBounds.bottom - bounds.height();
			break;
		case 4:
			x = materialBounds.left;
			y = materialBounds.bottom - bounds.height();
			break;
		}
		
		// Set new position
		bounds.offsetTo(x, y);
    }
    
    final boolean containsPoint(float x, float y) {
    	if(visible == false) {
    		return false;
    	}
    	
    	return bounds.contains(x, y);
    }
}
