/*
 * Holds one or two PuzzleTray objects and forwards most calls to the tray at currentIndex. The
 * second tray's line color is the first one's rotated 120 degrees in hue. dragBy records the drag
 * offset along the tray's axis, and past the gap it shifts the tray and sets sliding so that
 * drawPieces adds a neighbor outline. commitMove switches trays when the offset passed
 * slideThreshold, then clears the drag state. advance switches trays with no drag.
 */
package com.dalsatro.jigsaroid.puzzle2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

public final class PieceStack {
	private PuzzleTray[] trays = null;
	/**
	 * Index into trays of the tray the delegating methods act on; only commitMove and advance
	 * change it.
	 */
	private int currentIndex = 0;
	private boolean sliding = false;
	/**
	 * Last drag delta along the current tray's axis, truncated to int. Its sign picks the step
	 * direction in nextIndex and the outline side in drawPieces.
	 */
	private int dragOffset = 0;
	private int gap = 0;
	private int slideThreshold = 0;

	/**
	 * trayCount must be 1 or 2, because the color arrays hold two entries.
	 */
	public PieceStack(Context context, int w, int h, int orientation, boolean smallTray, int handleMode, int lineColor, int fillColor, int trayCount) {
		trays = new PuzzleTray[trayCount];
		
		float[] hsv = new float[3];
		
		Color.colorToHSV(lineColor, hsv);
		// Saturation and value below 0.1 are reflected above 0.9, so the hue shift still yields a
		// visible color for gray or dark lines. For example, a value of 0.05 becomes 0.95.
		if(hsv[1] < 0.1f) {
			hsv[1] = 1 - hsv[1];
		}
		
		if(hsv[2] < 0.1f) {
			hsv[2] = 1 - hsv[2];
		}
		
		hsv[0] = (hsv[0] + 120) % 360;
		
		int[] lineColors = new int[2];
		int[] fillColors = new int[2];
		
		lineColors[0] = lineColor;
		lineColors[1] = Color.HSVToColor(hsv);
		
		fillColors[0] = fillColor;
		fillColors[1] = fillColor;
		
		for (int i = 0; i < trayCount; i++) {
			trays[i] = new PuzzleTray(context, w, h, orientation, smallTray, handleMode, lineColors[i], fillColors[i]);
		}
		
		// 40% of the smaller of the two dimensions
		slideThreshold = (int)(w < h ? w * 0.4 : h * 0.4);
		// E.g. w 300 and h 500 give a threshold of 120 and a gap of 40.
		gap = slideThreshold / 3;
		currentIndex = 0;
		sliding = false;
	}
	
	/**
	 * Returns currentIndex unless the drag passed slideThreshold. A negative offset then steps
	 * forward and a positive one steps back, wrapping at both ends.
	 */
	private int nextIndex() {
		int nextIndex = currentIndex;
		int trayCount = trays.length;
		
		if (Math.abs(dragOffset) > slideThreshold) {
			if (dragOffset < 0) {
				if (++nextIndex >= trayCount) {
					nextIndex = 0;
				}
			} else {
				if (--nextIndex < 0) {
					nextIndex = trayCount - 1;
				}
			}
		}
		
		return nextIndex;
	}
	
	public final void release() {
		trays[currentIndex].showContent();
	}
	
	public final void dragBy(float deltaX, float deltaY) {
		trays[currentIndex].drag(deltaX, deltaY);
		
		// Offsets are tracked only with two or more trays. With one tray, dragOffset stays 0 and
		// nextIndex keeps returning the current index.
		if (trays.length >= 2) {
			if(trays[currentIndex].orientation == 2) {
				dragOffset = (int)deltaX;
			} else {
				dragOffset = (int)deltaY;
			}
			
			// Orientation 2 uses the x delta; any other orientation uses y. A delta inside the gap
			// only clears sliding and leaves the tray where it is.
			if (Math.abs(dragOffset) > gap) {
				sliding = true;
				
				if (trays[currentIndex].orientation == 2) {
					trays[currentIndex].trayPosition.x += dragOffset;
				} else {
					trays[currentIndex].trayPosition.y += dragOffset;
				}
			} else {
				sliding = false;
			}
		}
	}
	
	public final void drawPieces(Canvas canvas) {
		trays[currentIndex].draw(canvas);
		
		if (sliding) {
			PuzzleTray current = trays[currentIndex];
			Path p = new Path(current.trayPath);
		
			Point o = new Point(current.trayPosition);
			// The neighbor outline sits one tray length plus the gap away, on the side opposite
			// the drag.
			int direction = (dragOffset > 0) ? -1 : 1;
			
			if (current.orientation == 2) {
				o.x += direction * (current.trayRect.width() + gap);
			} else {
				o.y += direction * (current.trayRect.height() + gap);
			}
			
			Matrix m = new Matrix();
			m.setTranslate(o.x, o.y);
			p.transform(m);
			
			canvas.drawPath(p, current.fillPaint);
			
			// The handle is stroked with the target tray's paint only once nextIndex differs from
			// the current index, previewing the switch that commitMove would make.
			if (current.handleVisible) {
				int nextIndex = nextIndex();
				
				PuzzleTray next = trays[nextIndex];
				
				if (nextIndex != currentIndex) {
					Path h = new Path(current.handlePath);
					Matrix t = new Matrix();
					t.setTranslate(current.handlePosition.x, current.handlePosition.y);
					h.transform(t);
					canvas.drawPath(h, next.strokePaint);
				}
			}
		}
	}
	
	public final boolean selectAt(int x, int y) {
		int index = currentIndex;
		boolean found = trays[index].checkHit(x, y);
		
		if (found) {
			currentIndex = index;
		}
		
		return found;
	}
	
	public final boolean alignCurrent(RectF materialBounds) {
		return trays[currentIndex].isFullyInside(materialBounds);
	}
	
	public final void highlight() {
		trays[currentIndex].hideContent();
	}
	
	public final boolean containsPoint(float x, float y) {
		return trays[currentIndex].isTouchOutside(x, y);
	}

	public final void endDrag() {
		trays[currentIndex].flip();
	}
	
	public final void reset() {
		trays[currentIndex].startDrag();
	}
	
	
	/**
	 * A nonzero direction allows a switch: the target tray takes the direction and the current
	 * handle rectangle, and the old tray is reset before the index moves. The drag state is
	 * cleared in every case.
	 */
	public final int commitMove() {
		int direction = trays[currentIndex].releaseTray();
		
		if (direction != 0) {
			int nextIndex = nextIndex();
			
			if (nextIndex != currentIndex) {
				trays[nextIndex].trayDirection = direction;
				trays[nextIndex].trayRect.set(trays[currentIndex].getHandleRect());
				trays[currentIndex].reset();
				currentIndex = nextIndex;
			}
		}

		dragOffset = 0;
		sliding = false;
		
		return direction;
	}
	
	public final void startDrag() {
		trays[currentIndex].moveToEnd();
	}
	
	public final void snapBack() {
		trays[currentIndex].reset();
	}

	public final boolean isAtHome() {
		return trays[currentIndex].isDragging();
	}
	
	public final boolean isLocked() {
		return trays[currentIndex].isClosed();
	}
	
	public final boolean isFlipped() {
		return trays[currentIndex].isHorizontal();
	}
	
	public final Rect getPieceBounds() {
		return trays[currentIndex].getTrayRect();
	}
	
	public final Rect getRectCopy() {
		return trays[currentIndex].getHandleRect();
	}
	
	public final boolean isSnapped() {
		return trays[currentIndex].isDragBeyondClose();
	}
	
	public final int getSide() {
		return trays[currentIndex].getTrayDirection();
	}
	
	public final int getCurrentIndex() {
		return currentIndex;
	}
	
	public final int getTrayCount() {
		return trays.length;
	}
	
	/**
	 * Steps to the following tray, wrapping at the end. The new tray inherits the direction, the
	 * content visibility and a copy of the tray rectangle.
	 */
	public final int advance() {
		int prev = currentIndex;
		int next = currentIndex + 1;
		
		if (next >= trays.length) {
			next = 0;
		}
		
		PuzzleTray oldTray = trays[prev];
		PuzzleTray newTray = trays[next];
		
		newTray.trayDirection = oldTray.trayDirection;
		newTray.contentShown = oldTray.contentShown;
		newTray.trayRect = new Rect(oldTray.trayRect);
				
		currentIndex = next;
		
		return currentIndex;
	}
}
