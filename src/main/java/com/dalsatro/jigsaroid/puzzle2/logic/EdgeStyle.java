package com.dalsatro.jigsaroid.puzzle2.logic;

//How an edge segment is drawn: as a curve or as two straight lines
enum EdgeStyle {
	/**
	 * ArcPieceShape picks ARC only when the style index is 0.
	 */
	ARC,
	CORNER
}
