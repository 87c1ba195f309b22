package com.dalsatro.jigsaroid.puzzle2.logic;

/**
 * Elementary stick state grid that gives every edge an all-zero descriptor.
 */
public final class FlatStateGrid extends StickStateGrid {
		
	public FlatStateGrid (int xCount, int yCount) {
		super (xCount, yCount);	
	} //ctor()
	
	
	/**
	 * Returns an array of zeros.
	 * @param randomness ignored.
	 */
	@Override
	protected final float[] computeEdge (float randomness) {
		return new float[8];
	} //computeEdge() 
		
	
	/**
	 * Returns the edge unchanged.
	 */
	@Override
	protected final float[] reverseEdge (float[] edge) { 
		return edge;
	} //reverseEdge() 
		
} //class FlatStateGrid
