package com.dalsatro.jigsaroid.puzzle2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.dalsatro.jigsaroid.R;

/**
 * Shows a set of four buttons, which the user can use to perform various selection-related
 * operations.
 */
public final class CornerButtons extends SelectionOverlay {
  CornerButton trayButton;
  private CornerButton[] buttons;
  private OnPieceTouchListener callback;
  private boolean enabled;

  public CornerButtons(Context context, float scale, int workspaceWidth, int workspaceHeight, OnPieceTouchListener listener) {
    super(scale, workspaceWidth, workspaceHeight);
    int corner = context.getResources().getDimensionPixelSize(R.dimen.corner_button_size);
    RectF buttonRect = new RectF(0f, 0f, corner, corner);
    Bitmap scatterBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.group_corner_button_scatt);
    Bitmap trayBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.group_corner_button_puttray);
    Bitmap edgeBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.group_corner_button_edge);
    Bitmap insideBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.group_corner_button_inside);

    this.trayButton = new CornerButton(trayBmp, buttonRect, 2);

    // Order matters. draw paints in array order and pressAt tests from the end, so the button
    // drawn on top also wins an overlapping press.
    this.buttons = new CornerButton[]{
           new CornerButton(scatterBmp, buttonRect, 1),
           this.trayButton,
           new CornerButton(edgeBmp, buttonRect, 4),
           new CornerButton(insideBmp, buttonRect, 3)
    };

    this.callback = listener;
    this.enabled = true;
  }

  /**
   * This only clears every highlight, so after pressAt at most one button is highlighted.
   */
  private void clearHighlights() {
    for (CornerButton button : buttons) {
      button.highlighted = false;
    }
  }

  @Override
  public final void begin(int x, int y) {
    super.begin(x, y);
    clearHighlights();
  }

  @Override
  public final void drag(int x, int y, PieceStack stack) {
    // The superclass updates bounds first, and the buttons are then realigned to the new selection
    // edges.
    super.drag(x, y, stack);
    for (CornerButton button : buttons) {
      button.alignToEdge(bounds);
    }
  }

  @Override
  public final void draw(Canvas canvas) {
    super.draw(canvas);
    // The base overlay is drawn even when the buttons are hidden. The buttons draw only when
    // enabled and when state is not 0.
    if (canvas == null || bounds == null || state == 0 || !enabled) {
      return;
    }

    // hide buttons if the selection area is too small
    if (bounds.width() <= 48.0f &&
        bounds.height() <= 48.0f) {
      return;
    }

    canvas.save();
    // Clipping keeps the buttons from drawing outside the selection.
    canvas.clipRect(bounds);
    int color = (state == 2) ? COLOR_YELLOW : COLOR_GREEN;
    for (CornerButton button : buttons) {
      button.draw(canvas, color);
    }
    canvas.restore();
  }

  /**
   * Enable or disable drawing/interaction on the button set
   */
  public final void setEnabled(boolean flag) {
    this.enabled = flag;
  }

  /**
   * Test if a given screen event is within one of the buttons. If so, set it as pressed and notify
   * the callback.
   */
  public final boolean pressAt(float x, float y) {
     // When disabled, highlights are left as they are and the touch is not consumed.
     if (!enabled) {
       return false;
     }

     clearHighlights();

     // test in reverse order so that later buttons take priority
     for (int i = buttons.length - 1; i >= 0; i--) {
       if (buttons[i].containsPoint(x, y)) {
         callback.onPieceTouch(buttons[i].side, x, y);
         buttons[i].highlighted = true;
         return true;
       }
     }

    return false;
  }
}
