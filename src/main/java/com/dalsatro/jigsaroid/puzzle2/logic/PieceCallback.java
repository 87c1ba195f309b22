package com.dalsatro.jigsaroid.puzzle2.logic;

/**
 * Tells how a dropped piece set ended: joined to a neighbour, fixed in place or just dropped.
 */
public interface PieceCallback {
	public void onPiecesJoined ();
	public void onPieceFixed ();
	public void onPieceDropped ();
}
