package com.dalsatro.jigsaroid.puzzle2.logic;

/**
 * A stick-state generator whose shape and style indices are taken from the
 * random value modulo the given moduli.
 */
public final class ModulatedStateGrid extends StickStateGrid {
	private int modulusX, modulusY;
	
	public ModulatedStateGrid (int xCount, int yCount, int modX, int modY) {
		super (xCount, yCount);
		
		modulusX = modX;
		modulusY = modY;	
	} //ctor()
	
	
	/**
	 * Creates a new edge with a semi-random curve.
	 */
	@Override
	protected final float[] computeEdge (float rand) {		
		float[] edge = new float[8];
		
		if (rand == Float.MAX_VALUE) {
			edge[0] = Float.MAX_VALUE;
			edge[7] = Float.MAX_VALUE;
		} else {
			edge[0] = (rand < .5) ? -1 : 1;
			// Shape index in 0..modulusX-1. For example, rand 0.3 with modulusX 8 gives 33 % 8 =
			// 1.
			edge[1] = (float)Math.floor(11f * rand * 10 % modulusX);

			// Style index. ArcPieceShape draws ARC only for 0 and CORNER for anything else.
			edge[2] =  (float)Math.floor(8f * rand * 10 % modulusY);
		}
	
		return edge;
	}//computeEdge()

	
	@Override
	protected final float[] reverseEdge (float[] edge) {
		int commandNum = (int)edge[1];
		
		// Swaps shapes whose splits mirror when traced the other way: 2 and 3 (1/3, 2/3), and 5
		// and 7 (1/2-1/4-1/4, 1/4-1/4-1/2). The array is changed in place.
		switch (commandNum) {
		case 0:
		case 1:
		case 4:
		case 6:
			edge[1] = commandNum;
			break;
			
		case 2:
			edge[1] = 3;
			break;
			
		case 3:
			edge[1] = 2;
			break;
			
		case 5:
			edge[1] = 7;
			break;
			
		case 7:
			edge[1] = 5;
			break;

		default:
			break;
		}
		
		return edge;
	}
	
}
