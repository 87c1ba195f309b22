package com.dalsatro.jigsaroid.puzzle2;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import com.dalsatro.jigsaroid.R;

/**
 * Holds the paints and paths used to draw a tray frame, and draws the two arrow tabs on
 * opposite sides of the tray.
 */
final class EdgeTabDrawer {

  int backgroundColor;
  Path frame, outline;
  private PuzzleTray tray;
  private Path tabPath;
  private int tabSize;
  Paint colorPaint, texturePaint;
  private Paint strokePaint, gradientPaint;

  /**
   * Creates a new {@code EdgeTabDrawer}.
   * @param tray the tray being drawn
   * @param context the context used to load resources
   * @param trayRect the dimensions of the tray
   * @param color the fill color, also the start color of the tab gradient
   * @param backgroundColor the background color of the open tray
   */
  EdgeTabDrawer(PuzzleTray tray, Context context, int surfaceWidth, int surfaceHeight, Rect trayRect, int color, int backgroundColor) {
    this.tray = tray;
    this.backgroundColor = backgroundColor;

    colorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    colorPaint.setColor(color);

    // set up texture
    Bitmap textureBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.stripe_tile);
    BitmapShader textureShader = new BitmapShader(textureBmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    texturePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    texturePaint.setShader(textureShader);

    // tray frame - the outer rounded rect of the tray
    outline = new Path();
    // Corner radius is a fixed 32px in both directions, whatever the tray size.
    outline.addRoundRect(new RectF(trayRect), 32.0f, 32.0f, Path.Direction.CCW);
    outline.setFillType(Path.FillType.EVEN_ODD);

    // the same rounded rect again plus a copy shrunk by 6px on each side, so that the
    // even-odd fill covers only the border
    frame = new Path();
    frame.addPath(outline);
    Matrix frameScale = new Matrix();
    float trayWidth = (float) trayRect.width();
    float trayHeight = (float) trayRect.height();
    // The scale is about the origin and is then shifted by 6, so the inner copy sits exactly 6px
    // inside each edge only when trayRect starts at 0,0. A 300px wide tray scales x by 288/300 =
    // 0.96, and the corners shrink with it.
    frameScale.setScale((trayWidth - 12.0f) / trayWidth, (trayHeight - 12.0f) / trayHeight);
    frameScale.postTranslate(6.0f, 6.0f);
    frame.addPath(outline, frameScale);
    frame.setFillType(Path.FillType.EVEN_ODD);

    // create tab shape and set its anchor to the top left so that it can be rotated as needed
    tabPath = new Path();
    // The tab edge is a sixth of the shorter surface side, truncated: a 720x1280 surface gives
    // 120.
    tabSize = surfaceWidth < surfaceHeight ? surfaceWidth / 6 : surfaceHeight / 6;
    // Unrotated, the tab is an arrow pointing toward y = 0 inside a tabSize square. The head
    // reaches down to tabSize/2 and the shaft spans 0.3 to 0.7 of the width, down to 0.85.
    tabPath.moveTo((float) (tabSize / 2), 0f);
    tabPath.lineTo(0f, (float) (tabSize / 2));
    tabPath.lineTo(tabSize * 0.3f, (float) (tabSize / 2));
    tabPath.lineTo(tabSize * 0.3f, tabSize * 0.85f);
    tabPath.lineTo(tabSize * 0.7f, tabSize * 0.85f);
    tabPath.lineTo(tabSize * 0.7f, (float) (tabSize / 2));
    tabPath.lineTo((float) tabSize, (float) (tabSize / 2));
    tabPath.lineTo((float)(tabSize / 2), 0f);
    tabPath.close();

    strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setStrokeWidth(2.0f);
    strokePaint.setColor(0xff000000);

    // The gradient is in tab-local coordinates, so every tab gets the same shading after it is
    // moved and rotated.
    Shader gradient = new LinearGradient(0f, 0f, tabSize * 0.25f, tabSize, color, 0xffffffff, Shader.TileMode.CLAMP);
    gradientPaint = new Paint();
    gradientPaint.setStyle(Paint.Style.FILL);
    gradientPaint.setColor(0xff000000);
    gradientPaint.setShader(gradient);
  }

  /**
   * Draws the two tabs of the tray.
   * @param canvas
   */
  public final void draw(Canvas canvas) {
    if (tray.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      // This offset centres the tab along the tray width: a 600px tray and a 120px tab give 300 -
      // 60 = 240.
      int tabHalfGap = (tray.trayRect.width() / 2) - (tabSize / 2);
      canvas.save();
      canvas.rotate(180);
      // After the 180 degree turn, this puts the tab at x from tabHalfGap to tabHalfGap + tabSize
      // and y from 0 to tabSize, with the arrow pointing down.
      canvas.translate(-tabHalfGap - tabSize, -tabSize);
      canvas.drawPath(tabPath, gradientPaint);
      canvas.drawPath(tabPath, strokePaint);
      canvas.restore();
      canvas.save();
      // This tab is not rotated, so it points up and its bottom edge sits at tray.length.
      canvas.translate(tabHalfGap, tray.length - tabSize);
      canvas.drawPath(tabPath, gradientPaint);
      canvas.drawPath(tabPath, strokePaint);
      canvas.restore();
    } else {
      int tabHalfGap = (tray.trayRect.height() / 2) - (tabSize / 2);
      canvas.save();
      canvas.translate(0f, tabHalfGap);
      // Rotating about the tab centre keeps it inside its square. 90 turns the arrow to point
      // right, and 270 below turns it to point left.
      canvas.rotate(90f, tabSize / 2, tabSize / 2);
      canvas.drawPath(tabPath, gradientPaint);
      canvas.drawPath(tabPath, strokePaint);
      canvas.restore();
      canvas.save();

      canvas.translate(tray.length - tabSize, tabHalfGap);
      canvas.rotate(270f, tabSize / 2, tabSize / 2);
      canvas.drawPath(tabPath, gradientPaint);
      canvas.drawPath(tabPath, strokePaint);
      canvas.restore();
    }
  }
}
