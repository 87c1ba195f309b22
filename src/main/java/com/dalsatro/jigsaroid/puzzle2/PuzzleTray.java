/*
 * A slide-out tray that docks at one of two opposite screen edges, kept in trayDirection and the
 * position of trayRect. A touch first calls checkHit or startDrag to begin a drag, then drag with
 * the running distance to move a live outline, and then releaseTray to commit a new side or close.
 * draw paints either that moving outline with a dashed preview of where it would dock, or the
 * docked tray background, then the content when shown. Geometry comes from length, the screen size
 * along the sliding axis, and trayExtent, the tray's depth.
 */
package com.dalsatro.jigsaroid.puzzle2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.FloatMath;

import com.dalsatro.jigsaroid.R;

public final class PuzzleTray {

  private static final float[] dashIntervals = {4.0F, 4.0F};

  /**
   * 2 docks the tray at top or bottom as a band across the width; other values dock it at left or
   * right, and drag's closed-state math tests for 1 specifically.
   */
  protected int orientation;

  /**
   * Size is fixed in the constructor; only its origin moves, through offsetTo, when the docked
   * side changes.
   */
  protected Rect trayRect;

  /**
   * Live top-left corner of the tray outline during a drag, written by drag and read only by draw.
   */
  protected Point trayPosition;

  private EdgeTabDrawer tabDrawer;

  private Rect handleRect;

  Path trayPath;

  private DashPathEffect dashEffect;

  Path handlePath;

  Paint fillPaint;

  Paint strokePaint;

  /**
   * Resting position the tray would take if released now, used to draw the dashed preview.
   */
  Point handlePosition;

  boolean contentShown;

  private boolean dragging;

  private int trayExtent;

  /**
   * Signed drag distance along the sliding axis, clamped in drag and zeroed in releaseTray.
   */
  private int dragOffset;

  private int closeThreshold;

  private int openThreshold;

  // 0: closed, 1: top, 2: left, 3: right, 4: bottom
  int trayDirection;

  /**
   * 0 gives a handle band along the whole edge; any other value gives square corner handles of the
   * handle size.
   */
  private int mode;

  /**
   * Screen size along the sliding axis: height when orientation is 2, width otherwise.
   */
  int length;

  boolean handleVisible;

  public PuzzleTray(Context context, int width, int height, int orientation,
      boolean smallTray, int mode, int lineColor,
      int fillColor) {
    Resources resources = context.getResources();
    int handleSize = (int) resources.getDimension(R.dimen.tray_hundle_height);
    trayDirection = 0;
    this.orientation = orientation;
    this.openThreshold = ((int) resources.getDimension(R.dimen.tray_open_threshold));
    this.closeThreshold = ((int) resources.getDimension(R.dimen.tray_close_threshold));
    this.mode = mode;
    if (orientation == 2) {
      if (!smallTray) {
        // For example, a height of 800 gives an extent of 400, or floor(264.0) = 264 for a small
        // tray.
        this.trayExtent = ((int) FloatMath.floor(height / 2.0F));
      } else {
        this.trayExtent = ((int) FloatMath.floor(height * 0.33F));
      }
      this.trayRect = new Rect(0, 0, width, this.trayExtent);
      this.length = height;
    } else {
      if (!smallTray) {
        this.trayExtent = width / 2;
      } else {
        this.trayExtent = ((int) (width * 0.33F));
      }
      this.trayRect = new Rect(0, 0, this.trayExtent, height);
      this.length = width;
    }

    // In mode 0 the handle spans the full edge at the handle thickness; otherwise it is a square.
    if (mode == 0)
      if (orientation == 2) {
        this.handleRect = new Rect(0, 0, width, handleSize);
      } else {
        this.handleRect = new Rect(0, 0, handleSize, height);
      }
    else {
      this.handleRect = new Rect(0, 0, handleSize, handleSize);
    }

    this.tabDrawer = new EdgeTabDrawer(this, context, width, height, this.trayRect, lineColor,
        fillColor);

    this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // The default paint color is black, so a dragged tray shows as a half-transparent dark shape.
    this.fillPaint.setAlpha(128);
    this.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    this.strokePaint.setColor(lineColor);
    this.strokePaint.setStyle(Paint.Style.STROKE);
    this.strokePaint.setStrokeWidth(4.0F);

    this.trayPath = new Path();
    this.trayPath.addRoundRect(new RectF(this.trayRect), 32.0F, 32.0F, Path.Direction.CCW);
    this.trayPath.setFillType(Path.FillType.EVEN_ODD);

    this.handlePath = new Path();
    // The preview path uses the tray rectangle, not the handle rectangle, so the dashed outline
    // shows the whole tray where it would dock.
    this.handlePath.addRoundRect(new RectF(this.trayRect), 32.0F, 32.0F, Path.Direction.CCW);
    // Dashes are 4 pixels drawn and 4 pixels skipped.
    this.dashEffect = new DashPathEffect(dashIntervals, 0.0F);
    this.strokePaint.setPathEffect(this.dashEffect);

    this.trayPosition = new Point();
    this.handlePosition = new Point();

    this.handleVisible = false;
    this.contentShown = false;
  }

  /**
   * Returns the side the tray would take if released with the current dragOffset. Horizontal trays
   * map a positive drag to 1 and a negative drag to 4; vertical trays map them to 2 and 3. With
   * openThreshold 50, a closed horizontal tray dragged to -60 resolves to 4.
   */
  private int resolveDirection(int direction) {
    int positiveDirection = 2;
    int negativeDirection;
    if (this.orientation == 2) {
      positiveDirection = 1;
      negativeDirection = 4;
    } else {
      negativeDirection = 3;
    }

    if (direction == 0) {
      if (this.dragOffset <= -this.openThreshold) {
        direction = negativeDirection;
      } else if (this.dragOffset >= this.openThreshold) {
        direction = positiveDirection;
      }
    } else if ((direction != 4) && (direction != 3)) {
      if (this.dragOffset < -this.closeThreshold) {
        direction = 0;
      }
    } else if (this.dragOffset > this.closeThreshold) {
      direction = 0;
    }
    return direction;
  }

  /**
   * Resting origin for a side: sides 3 and 4 sit at length - trayExtent on the sliding axis, all
   * others at 0. For example, length 800 and extent 400 put a bottom tray at (0, 400).
   */
  private Point computeTrayPosition(int direction) {
    int x = 0;
    int y = 0;
    if ((direction == 3) || (direction == 4)) {
      y = this.length - this.trayExtent;
    }
    if (this.orientation != 2) {
      x = y;
      y = 0;
    }
    return new Point(x, y);
  }

  public final void startDrag() {
    this.dragging = true;
  }

  /**
   * Moves the tray outline by a drag distance measured from the drag start and refreshes the
   * landing preview. It does not check the dragging flag, and trayDirection is left unchanged
   * until releaseTray.
   */
  public final void drag(float distanceX, float distanceY) {
    int y = 0;

    if (this.orientation == 2) {
      this.dragOffset = ((int) distanceY);
    } else {
      this.dragOffset = ((int) distanceX);
    }
    // A closed tray may travel up to a full extent either way. An open tray may move only toward
    // its own edge: sides 3 and 4 only positive, sides 1 and 2 only negative.
    if (this.trayDirection == 0) {
      if (this.dragOffset < -this.trayExtent)
        this.dragOffset = (-this.trayExtent);
      else if (this.dragOffset > this.trayExtent)
        this.dragOffset = this.trayExtent;
    } else if ((this.trayDirection != 1) && (this.trayDirection != 2)) {
      if (this.dragOffset < 0)
        this.dragOffset = 0;
    } else if (this.dragOffset > 0) {
      this.dragOffset = 0;
    }

    // The preview is hidden whenever the drag would leave the tray closed.
    int direction = resolveDirection(this.trayDirection);
    this.handlePosition = computeTrayPosition(direction);
    if (direction != 0) {
      this.handleVisible = true;
    } else {
      this.handleVisible = false;
    }

    // A closed vertical tray slides in from the right edge on a negative drag (length + offset)
    // and from the left edge on a positive one (-extent + offset); a docked tray moves from its
    // rectangle's left.
    this.trayPosition.x = this.trayDirection == 2 ?
        this.trayRect.left
        + this.dragOffset : this.trayDirection == 3 ?
        this.trayRect.left
        + this.dragOffset : this.trayDirection == 0
        && this.orientation == 1 ? this.dragOffset < 0 ? this.length
        + this.dragOffset : -this.trayExtent
        + this.dragOffset : 0;

    Point position = this.trayPosition;
    if (this.trayDirection == 4) {
      y = this.trayRect.top + this.dragOffset;
    } else if (this.trayDirection == 1) {
      y = this.trayRect.top + this.dragOffset;
    } else if (this.trayDirection == 0 && this.orientation == 2) {
      // Horizontal example: with length 800 and extent 400, a drag of -100 puts the top at 700,
      // while +100 puts it at -300, so its bottom is 100 pixels down.
      if (this.dragOffset < 0)
        y = this.length + this.dragOffset;
      else
        y = -this.trayExtent + this.dragOffset;
    }
    position.y = y;
  }

  /**
   * While dragging it paints the moved tray and, if a side is pending, the dashed landing outline;
   * otherwise an open tray gets its textured background. Content is drawn last in either case
   * while contentShown is set.
   */
  public final void draw(Canvas canvas) {
    if (canvas != null) {
      canvas.save();
      Path trayOutline;
      Path handleOutline;
      if (this.dragging) {
        trayOutline = new Path(this.trayPath);
        Matrix trayMatrix = new Matrix();
        trayMatrix.setTranslate(this.trayPosition.x, this.trayPosition.y);
        trayOutline.transform(trayMatrix);
        canvas.drawPath(trayOutline, this.fillPaint);

        if (this.handleVisible) {
          handleOutline = new Path(this.handlePath);
          Matrix handleMatrix = new Matrix();
          handleMatrix.setTranslate(this.handlePosition.x, this.handlePosition.y);
          handleOutline.transform(handleMatrix);
          canvas.drawPath(handleOutline, this.strokePaint);
        }
      }
      else if ((this.trayDirection != 0) && (this.tabDrawer != null)) {
        // background and frame of the open tray
        EdgeTabDrawer drawer = this.tabDrawer;
        Rect rect = this.trayRect;
        canvas.save();
        canvas.translate(rect.left, rect.top);
        // The clip keeps the color, texture and frame inside the drawer's outline, placed at the
        // tray's docked corner.
        canvas.clipPath(drawer.outline);
        canvas.drawColor(drawer.backgroundColor);
        canvas.drawPaint(drawer.texturePaint);
        canvas.drawPath(drawer.frame, drawer.colorPaint);
        canvas.restore();
      }

      if (this.contentShown) {
        tabDrawer.draw(canvas);
      }
      canvas.restore();
    }
  }

  /**
   * Decides whether a touch grabs the tray handle and returns the dragging flag. Most branches
   * only set the flag to true, so a miss returns whatever it already held; only the mode 0
   * open-tray branch can reset it to false.
   */
  public final boolean checkHit(int x, int y) {
    int width = 0;
    int height = 0;

    if (this.mode == 0) {
      if (this.trayDirection == 0) {
        if (this.orientation == 2) {
          height = this.handleRect.height();
        } else {
          width = this.handleRect.width();
          // For a vertical tray the touch's x becomes the coordinate along the sliding axis, so
          // one test covers both axes.
          y = x;
          height = width;
        }
        // With a handle size of 40 and length 800, touches at 20 or 780 grab the closed tray,
        // while 400 does not.
        if ((y < height) || (y > this.length - height)) {
          dragging = true;
        }
      } else {
        // The handle lies along the tray's inner edge: for sides 1 and 2 at extent minus the
        // handle size, and for sides 3 and 4 at the tray's near edge, length - extent.
        int offset = 0;
        if (this.trayDirection == 1) {
          offset = trayExtent - handleRect.height();
        } else if (this.trayDirection == 2) {
          offset = trayExtent - handleRect.width();
        } else if (this.trayDirection == 3) {
          offset = length - trayExtent;
        } else if (this.trayDirection == 4) {
          offset = length - trayExtent;
        }

        if (this.trayDirection == 1) {
          y -= offset;
        } else if (this.trayDirection == 2) {
          x -= offset;
        } else if (this.trayDirection == 3) {
          x -= offset;
        } else if (this.trayDirection == 4) {
          y -= offset;
        }
        // After the shift the touch is in handle coordinates: a top tray with extent 400 and a
        // 40-pixel handle maps y=380 to 20, which hits.
        dragging = handleRect.contains(x, y);
      }
    } else {
      // Corner-handle mode: width and height here are the full screen size, and hits are tested in
      // square corners of size w by h.
      int w = this.handleRect.width();
      int h = this.handleRect.height();
      if (this.orientation == 2) {
        width = this.trayRect.width();
        height = this.length;
      } else {
        width = this.length;
        height = this.trayRect.height();
      }
      // A closed tray is grabbed from any of the four screen corners.
      if (this.trayDirection == 0) {
        if (x <= w) {
          if ((y <= h) || (y >= height - h)) {
            this.dragging = true;
          }
        } else if (x >= width - w) {
          if ((y <= h) || (y >= height - h)) {
            this.dragging = true;
          }
        }
      } else if (this.trayDirection == 2) {
        // An open tray is grabbed only at the two corners of its inner edge, such as x between
        // extent - w and extent for a left tray.
        if ((x >= this.trayExtent - w) && (x <= this.trayExtent) &&
                ((y <= h) || (y >= height - h))) {
          this.dragging = true;
        }
      } else if (this.trayDirection == 3) {
        if ((x >= this.length - this.trayExtent) &&
                (x <= this.length - this.trayExtent + w) &&
                ((y <= h) || (y >= height - h))) {
          this.dragging = true;
        }
      } else if (this.trayDirection == 1) {
        if ((y >= this.trayExtent - h) && (y <= this.trayExtent) &&
                ((x <= w) || (x >= width - w))) {
          this.dragging = true;
        }
      } else if ((this.trayDirection == 4) &&
              (y >= this.length - this.trayExtent) &&
              (y <= this.length - this.trayExtent + h) &&
              ((x <= w) || (x >= width - w))) {
        this.dragging = true;
      }
    }
    return this.dragging;
  }

  /**
   * Tests only the edge of rect that faces the tray's inner edge, with 1 pixel of slack: for a top
   * tray whose bottom is 400, a rect bottom of 401 still counts. A closed tray always returns
   * false.
   */
  public final boolean isFullyInside(RectF rect) {
    boolean result = false;

    switch (trayDirection) {
      case 1:
        result = rect.bottom - 1.0F <= this.trayRect.bottom;
        break;
      case 2:
        result = rect.right - 1.0F <= this.trayRect.right;
        break;
      case 3:
        result = rect.left + 1.0F >= this.trayRect.left;
        break;
      case 4:
        result = rect.top + 1.0F >= this.trayRect.top;
        break;
    }
    return result;
  }

  /**
   * The new side is resolved before dragOffset is cleared, since resolveDirection reads it; a
   * release without an active drag keeps the current side and just re-seats the rectangle.
   */
  public final int releaseTray() {
    if (this.dragging) {
      this.trayDirection = resolveDirection(this.trayDirection);
    }

    this.dragging = false;
    this.dragOffset = 0;
    Point position = computeTrayPosition(this.trayDirection);
    this.trayRect.offsetTo(position.x, position.y);
    return this.trayDirection;
  }

  /**
   * Returns true when the point lies on the tray's side of its inner edge, for example y above the
   * bottom of a top tray; a closed tray always returns false.
   */
  public final boolean isTouchOutside(float x, float y) {
    boolean result = false;

    switch (trayDirection) {
      case 1:
        result = y < this.trayRect.bottom;
        break;
      case 2:
        result = x < this.trayRect.right;
        break;
      case 3:
        result = x > this.trayRect.left;
        break;
      case 4:
        result = y > this.trayRect.top;
        break;
    }
    return result;
  }

  public final void showContent() {
    this.contentShown = true;
  }

  public final void hideContent() {
    this.contentShown = false;
  }

  /**
   * Swaps to the opposite edge on the same axis and moves the rectangle there; a closed tray stays
   * closed.
   */
  public final void flip() {
    if (trayDirection == 1) {
      this.trayDirection = 4;
    } else if (trayDirection == 4) {
      this.trayDirection = 1;
    } else if (trayDirection == 2) {
      this.trayDirection = 3;
    } else if (trayDirection == 3) {
      this.trayDirection = 2;
    }

    Point position = computeTrayPosition(this.trayDirection);
    this.trayRect.offsetTo(position.x, position.y);
  }

  /**
   * Docks at the bottom when horizontal or at the right otherwise, whatever the current side.
   */
  public final void moveToEnd() {
    if (this.orientation == 2) {
      this.trayDirection = 4;
    } else {
      this.trayDirection = 3;
    }

    Point position = computeTrayPosition(this.trayDirection);
    this.trayRect.offsetTo(position.x, position.y);
  }

  public final void reset() {
    this.trayDirection = 0;
    this.trayRect.offsetTo(0, 0);
  }

  public final boolean isDragging() {
    return this.dragging;
  }

  public final boolean isClosed() {
    return this.trayDirection == 0;
  }

  public final boolean isHorizontal() {
    return this.orientation == 2;
  }

  public final Rect getTrayRect() {
    return this.trayRect;
  }

  /**
   * Returns the full docked tray area for the current side, built from length and extent: a bottom
   * tray with length 800 and extent 400 spans y 400 to 800. A closed tray gives an empty 0,0,0,0
   * rectangle.
   */
  public final Rect getHandleRect() {
    int right = 0;
    int bottom = 0;
    int left = 0;
    int top = 0;

    if (this.trayDirection == 1) {
      left = trayRect.left;
      top = 0;
      right = this.trayRect.right;
      bottom = this.trayExtent;
    } else if (this.trayDirection == 4) {
      left = trayRect.left;
      top = this.length - this.trayExtent;
      right = this.trayRect.right;
      bottom = this.length;
    } else if (this.trayDirection == 2) {
      left = 0;
      top = 0;
      right = this.trayExtent;
      bottom = this.trayRect.bottom;
    } else if (this.trayDirection == 3) {
      left = this.length - this.trayExtent;
      top = 0;
      right = this.length;
      bottom = this.trayRect.bottom;
    }
    return new Rect(left, top, right, bottom);
  }

  /**
   * Compares the size of the drag in either direction; it is false again once releaseTray has
   * zeroed dragOffset.
   */
  public final boolean isDragBeyondClose() {
    return Math.abs(this.dragOffset) > this.closeThreshold;
  }

  public final int getTrayDirection() {
    return this.trayDirection;
  }
}
