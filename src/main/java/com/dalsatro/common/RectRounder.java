/*
 * Converts a float rectangle to an integer Rect by rounding each edge on its own. FLOOR gives the
 * largest whole-pixel rectangle inside the input, and CEIL gives the smallest one that encloses
 * it.
 */
package com.dalsatro.common;

import android.graphics.Rect;
import android.graphics.RectF;

public final class RectRounder {

    public static Rect toRect(RectF rectF, RoundMode mode) {
        Rect rect = new Rect();
        switch (mode) {
            // Edges move inward, so RectF(0.5, 0.5, 10.5, 10.5) becomes Rect(1, 1, 10, 10).
            case FLOOR:
                rect.left = (int) Math.ceil(rectF.left);
                rect.top = (int) Math.ceil(rectF.top);
                rect.right = (int) Math.floor(rectF.right);
                rect.bottom = (int) Math.floor(rectF.bottom);
                break;
            // Edges move outward, so the same input becomes Rect(0, 0, 11, 11).
            case CEIL:
                rect.left = (int) Math.floor(rectF.left);
                rect.top = (int) Math.floor(rectF.top);
                rect.right = (int) Math.ceil(rectF.right);
                rect.bottom = (int) Math.ceil(rectF.bottom);
                break;
            // Any other mode rounds each edge half up, so the same input becomes Rect(1, 1, 11,
            // 11).
            default:
                rect.left = Math.round(rectF.left);
                rect.top = Math.round(rectF.top);
                rect.right = Math.round(rectF.right);
                rect.bottom = Math.round(rectF.bottom);
                break;
        }
        return rect;
    }

}
