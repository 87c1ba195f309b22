/*
 * LinearLayout that catches any Exception thrown while drawing itself or a child, prints the stack
 * trace and continues, so a failed draw does not reach its caller. The three constructors only
 * pass through to LinearLayout for creation in code and from XML.
 */
package com.dalsatro.jigsaroid.puzzle.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 描画時の例外を握りつぶすLinearLayout
 */
public class SafetyLinearLayout extends LinearLayout {
    public SafetyLinearLayout(Context context) {
        super(context);
    }

    public SafetyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SafetyLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void draw(Canvas canvas) {
        try {
            // Only Exception subclasses are caught; Errors such as OutOfMemoryError still
            // propagate.
            super.draw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean value = false;
        try {
            value = super.drawChild(canvas, child, drawingTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // After a caught failure this returns false, meaning no further invalidation was requested
        // for that child.
        return value;
    }
}
