package com.dalsatro.jigsaroid.puzzle2.logic;

/**
 * A stick-state generator that picks three shape indices between 0 and 4
 * for each edge.
 */
public final class InvertedStateGrid extends StickStateGrid {
		
	public InvertedStateGrid (int xCount, int yCount) {
		super (xCount, yCount);	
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
			// The multipliers are 11, 8 and 9, and each index falls in 0..4. For example, rand 0.3
			// gives 33 % 5 = 3, 24 % 5 = 4 and 27 % 5 = 2.
			edge[1] = (float)java.lang.Math.floor ((1^0xA) * rand * 10 % 5);
			edge[2] = (float)java.lang.Math.floor ((2^0xA) * rand * 10 % 5);
			edge[3] = (float)java.lang.Math.floor ((3^0xA) * rand * 10 % 5);
		}
	
		return edge;
	}//computeEdge()

	
	/**
	 * Mirrors the first shape index (4 - index) for the reversed edge.
	 */
	@Override
	protected final float[] reverseEdge (float[] edge) {		
		int edgeIndex = 1;
	
		// offsetRatios is symmetric about 0.5, so 4 - i gives the same tab position measured from
		// the other end. The array is changed in place.
		edge[edgeIndex] = 4 - edge[edgeIndex];
		
		return edge;
	} //reverseEdge()
	
}//class
