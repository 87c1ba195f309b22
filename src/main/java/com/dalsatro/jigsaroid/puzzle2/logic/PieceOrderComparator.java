package com.dalsatro.jigsaroid.puzzle2.logic;

import com.dalsatro.jigsaroid.puzzle2.PieceSet;

import java.util.Comparator;

/**
 * Orders piece set keys by the centerX, then the centerY of their piece sets.
 */
final class PieceOrderComparator implements Comparator {
		
	private NewPuzzleOperator operator;
	
	PieceOrderComparator (NewPuzzleOperator parent) {
		operator = parent;
	} //ctor
	
	
	@Override
	public final int compare (Object a, Object b) {
		// Keys must be Integers present in pieceSets. Centers are read at compare time, so moving
		// pieces during a sort breaks the ordering.
		Integer i = (Integer) a;
		Integer j = (Integer) b;
		
		//Get pieces
		PieceSet first = operator.pieceSets.get(i);
		PieceSet second = operator.pieceSets.get(j);

		if (first.centerX < second.centerX)
			return -1;
		if (first.centerX > second.centerX)
			return 1;
		if (first.centerY < second.centerY)
			return -1;
		if (first.centerY > second.centerY)
			return 1;
		return 0;
	} //compare()

}
