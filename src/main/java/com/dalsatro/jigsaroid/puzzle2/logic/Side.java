package com.dalsatro.jigsaroid.puzzle2.logic;

/**
 * The sides of a square, in clockwise order.
 */
enum Side {
	
	/**
	 * Pieces are traced in this order, starting from the top right corner.
	 */
	RIGHT,
	BOTTOM,
	LEFT,
	TOP;
	
}
