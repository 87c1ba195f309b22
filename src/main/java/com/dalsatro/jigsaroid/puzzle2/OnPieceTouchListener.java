/*
 * Callback for a touch on a puzzle piece, given its index and the touch coordinates.
 */
package com.dalsatro.jigsaroid.puzzle2;

public abstract interface OnPieceTouchListener {
    public abstract void onPieceTouch(int pieceIndex, float xTouchPos, float yTouchPos);
}
