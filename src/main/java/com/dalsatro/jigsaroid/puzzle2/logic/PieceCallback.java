package com.dalsatro.jigsaroid.puzzle2.logic;

/**
 * Argument-free hooks for the start, each move and the end.
 */
public interface PieceCallback {
	public void onBegin ();
	public void onMove ();
	public void onEnd ();
}
