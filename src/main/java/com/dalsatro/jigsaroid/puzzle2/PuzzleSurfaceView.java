/*
 * Draws the puzzle onto a SurfaceView in three passes, each under its own matrix: piece layers and
 * the board under pieceMatrix, then the selection overlay under overlayMatrix, then the thumbnail
 * under thumbnailMatrix. The layer, board, overlay and thumbnail fields are set from outside, and
 * any of them may be null, in which case that pass is skipped. setScales rebuilds all three
 * matrices and discards any offset added by translate, so translate has to follow it. A full
 * redraw runs when the surface is created.
 */
package com.dalsatro.jigsaroid.puzzle2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Surface that draws the piece layers, the selection overlay and the thumbnail.
 */
public final class PuzzleSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
  private SurfaceHolder surfaceHolder;

  BitmapLayer bottomLayer, middleLayer, topLayer;
  PieceStack board;
  SelectionOverlay overlay;
  NewImageThumbnail thumbnail;
  Rect bounds;

  Matrix pieceMatrix, thumbnailMatrix, overlayMatrix;

  private int backgroundColor = 0xff000000;

  PuzzleSurfaceView(Context context) {
    super(context);
    this.surfaceHolder = getHolder();
    surfaceHolder.addCallback(this);

    pieceMatrix = new Matrix();
    thumbnailMatrix = new Matrix();
    overlayMatrix = new Matrix();
  }

  @Override
  public final void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
  }

  @Override
  public final void surfaceCreated(SurfaceHolder surfaceHolder) {
    redraw();
  }

  @Override
  public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
  }

  public final void redraw() {
    drawLayers(null, true);
  }

  /**
   * A non-null invalidRect locks only that region, otherwise the whole surface is locked.
   * forceRedraw reaches the bottom and middle layers only; the top layer is always drawn with
   * false.
   */
  public final void drawLayers(Rect invalidRect, boolean forceRedraw) {
    Canvas canvas = null;
    try {

      if (invalidRect != null) {
        canvas = surfaceHolder.lockCanvas(invalidRect);
      } else {
        canvas = surfaceHolder.lockCanvas();
      }
      if (canvas != null) {
        canvas.save();
        canvas.setMatrix(pieceMatrix);
        canvas.drawColor(backgroundColor);

        // Order sets stacking: bottom layer, board pieces, middle layer, then top layer, each
        // painting over the one before.
        if (bottomLayer != null) {
          bottomLayer.draw(canvas, forceRedraw);
        }
        if (board != null) {
          board.drawPieces(canvas);
        }
        if (middleLayer != null) {
          middleLayer.draw(canvas, forceRedraw);
        }

        if (topLayer != null) {
          topLayer.draw(canvas, false);
        }
        canvas.restore();

        canvas.save();
        canvas.setMatrix(overlayMatrix);
        if (overlay != null) {
          overlay.draw(canvas);
        }
        canvas.restore();

        canvas.save();
        canvas.setMatrix(thumbnailMatrix);
        if (thumbnail != null) {
          thumbnail.draw(canvas);
        }
        canvas.restore();
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (canvas != null) {
        surfaceHolder.unlockCanvasAndPost(canvas);
      }
    }
  }

  /**
   * Sets the drawing matrices.
   * @param scale the scale used for the overlay and the thumbnail; the pieces are scaled by
   * scale * zoomRatio.
   */
  public final void setScales(float scale, float zoomRatio) {
    // Example: scale 2 and zoomRatio 1.5 draw pieces at 3x while the overlay and thumbnail stay at
    // 2x.
    float zoom = zoomRatio * scale;

    pieceMatrix.reset();
    pieceMatrix.setScale(zoom, zoom);

    thumbnailMatrix.reset();
    thumbnailMatrix.setScale(scale, scale);

    overlayMatrix.reset();
    overlayMatrix.setScale(scale, scale);
  }

  /**
   * Offset the piece layers
   */
  public final void translate(float dx, float dy) {
    // postTranslate adds the offset in screen pixels after the zoom, and offsets accumulate until
    // setScales resets the matrix.
    pieceMatrix.postTranslate(dx, dy);
  }
}
