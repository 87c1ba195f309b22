/*
 * Tracks and draws a dashed selection rectangle that the user drags out. begin sets both corners
 * and enters state 1. drag moves the end corner and clamps it to the workspace or to limits taken
 * from a PieceStack. select switches to state 2 and yellow. getScaledBounds maps the rectangle
 * back through the offset and zoom.
 */
package com.dalsatro.jigsaroid.puzzle2;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * A class for drawing a square to rerepsent the area a user has selected.
 */
public class SelectionOverlay {
	protected static final int COLOR_GREEN = Color.argb(0xff, 0x00, 0xff, 0x00);
	protected static final int COLOR_YELLOW = Color.argb(0xff, 0xff, 0xff, 0x00);
	private static final float[] DASH_PATTERN = { 6, 10 };

	protected RectF bounds = null;
	private PointF startPoint = null;
	private PointF endPoint = null;
	private Paint paint = null;
	/**
	 * 0 means idle, 1 dragging and 2 selected; draw shows nothing in state 0.
	 */
	protected int state = 0;
	private float zoom = 1;
	private float scale = 1;
	private float offsetX = 0;
	private float offsetY = 0;
	
	private int maxX = 0;
	private int maxY = 0;
	
	public SelectionOverlay(float scale, int workspaceWidth, int workspaceHeight) {
		this.scale = scale;
		
		startPoint = new PointF();
		endPoint = new PointF();
		
		bounds = new RectF();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(6 / scale);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setColor(COLOR_GREEN);
		paint.setPathEffect(new DashPathEffect(DASH_PATTERN, 0));
		
		state = 0;
		
		maxX = workspaceWidth;
		maxY = workspaceHeight;
		
		zoom = 1;
		offsetX = 0;
		offsetY = 0;
	}
	
	/**
	 * Orders the corners whichever way the user dragged. For example, start (100, 50) and end (20,
	 * 80) give left 20, top 50, right 100, bottom 80.
	 */
	private void updateBounds() {
		if (startPoint.x < endPoint.x) {
			bounds.left = startPoint.x;
			bounds.right = endPoint.x;
		} else {
			bounds.left = endPoint.x;
			bounds.right = startPoint.x;
		}
		
		if (startPoint.y < endPoint.y) {
			bounds.top = startPoint.y;
			bounds.bottom = endPoint.y;
		} else {
			bounds.top = endPoint.y;
			bounds.bottom = startPoint.y;
		}
	}
	
	public final void reset() {
		state = 0;
	}
	
	
	public final void setZoom(float zoom) {
		this.zoom = zoom;
	}
	
	public final void setOffset(float x, float y) {
		// Offsets are stored divided by scale; for example, x 60 at scale 2 is stored as 30.
		this.offsetX = x / scale;
		this.offsetY = y / scale;
	}
	
	public void begin(int x, int y) {
		state = 1;
		paint.setColor(COLOR_GREEN);

		startPoint.x = x;
		startPoint.y = y;

		endPoint.x = x;
		endPoint.y = y;
		updateBounds();
	}
	
	public void drag(int x, int y, PieceStack currentItem) {
		int minX = 0;
		int minY = 0;
		// Local copies shadow the fields, so the clamping below can narrow the limits for this
		// call only.
		int maxX = this.maxX;
		int maxY = this.maxY;
		
		// Example: with start x 100, a touch at x 150 becomes 182 and a touch at x 60 becomes 28.
		if (x > startPoint.x) {
			x += 32;	// Add half the grid size
		} else {
			x -= 32;	// Subtract half the grid size
		}
		
		if (y > startPoint.y) {
			y += 32;	// Add half the grid size
		} else {
			y -= 32;	// Subtract half the grid size
		}
		
		if (currentItem.isLocked() == false) {
			Rect pieceBounds = currentItem.getRectCopy();
			pieceBounds.left *= zoom;
			pieceBounds.top *= zoom;
			pieceBounds.right *= zoom;
			pieceBounds.bottom *= zoom;

			pieceBounds.offset((int)offsetX, (int)offsetY);

			int itemSide = currentItem.getSide();

			// If containsPoint is true for the start point mapped back through offset and zoom,
			// both axes are confined to the zoomed handle rectangle. Otherwise only one limit
			// moves, chosen by side; for example, side 2 raises minX to the rectangle's right
			// edge.
			if (currentItem.containsPoint((this.startPoint.x - offsetX) / zoom, ((this.startPoint.y - offsetY) / zoom))) {
				minX = pieceBounds.left;
				minY = pieceBounds.top;
				maxX = pieceBounds.right;
				maxY = pieceBounds.bottom;
			} else if (itemSide == 2) {
				minX = pieceBounds.right;
			} else if (itemSide == 3) {
				maxX = pieceBounds.left;
			} else if (itemSide == 1) {
				minY = pieceBounds.bottom;
			} else if (itemSide == 4) {
				maxY = pieceBounds.top;
			}
		}
		
		// Clamping comes after the 32-pixel bias, so the end corner stays within the limits.
		if (x < minX) {
			x = minX;
		} else if (x > maxX) {
			x = maxX;
		}
		
		if (y < minY) {
			y = minY;
		} else if (y > maxY) {
			y = maxY;
		}
		
		this.endPoint.x = x;
		this.endPoint.y = y;
		updateBounds();
	}

	public void draw(Canvas canvas) {
		if ((canvas != null) && (this.bounds != null)
				&& (this.state != 0)) {
			// Selections no wider and no taller than 48 are not drawn.
			if (this.bounds.width() > 48 || this.bounds.height() > 48) {
				canvas.drawRoundRect(this.bounds, 3, 3, this.paint);
			}
		}
	}

	public final void select() {
		this.state = 2;
		this.paint.setColor(COLOR_YELLOW);
	}

	public final boolean containsPoint(float x, float y) {
		return this.bounds.contains(x, y);
	}
	
	public final boolean isSelected() {
		return (this.state == 2);
	}
	
	public final boolean isDragging() {
		return (this.state == 1);
	}
	
	/**
	 * Reverses the mapping used in drag: subtract the offset, then divide by zoom. For example,
	 * left 130 with offset 30 and zoom 2 gives 50.
	 */
	public final RectF getScaledBounds() {
		RectF b = new RectF(this.bounds);
		b.offset(-this.offsetX, -this.offsetY);

		b.left /= zoom;
		b.top /= zoom;
		b.right /= zoom;
		b.bottom /= zoom;
		
		return b;
	}
	
	/**
	 * Returns a copy grown by 6 on every side and leaves bounds unchanged.
	 */
	public final RectF getPaddedBounds() {
		RectF b = new RectF(this.bounds);
		b.left -= 6;
		b.top -= 6;
		b.bottom += 6;
		b.right += 6;
		
		return b;
	}
}
