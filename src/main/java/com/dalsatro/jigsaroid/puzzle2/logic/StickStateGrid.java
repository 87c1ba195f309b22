package com.dalsatro.jigsaroid.puzzle2.logic;

import com.dalsatro.jigsaroid.puzzle2.StickState;

/**
 * Creates a semi-random grid of edge values, for assignment to puzzle 
 * pieces. Each edge value is turned into an eight element float array 
 * describing the edge's curve.
 * 
 * Our row and col arrays are ordered top to bottom and left to right, and index
 * into one another for edge-matching.
 */
public class StickStateGrid {
		
	private float[][] horizontalValues;
	private float[][] verticalValues;
	
	
	/**
	 * Allocate and fill the random values.
	 */
	public StickStateGrid (int pieceCountX, int pieceCountY) {				
		// Allocates one more row and column than there are pieces. The untouched border entries
		// stay Float.MAX_VALUE, which gives straight outer edges.
		allocate (pieceCountY+1, pieceCountX+1);

		randomize ();
	} //ctor()
	
	
	/**
	 * Fill the inner values of both grids with random numbers. The outer
	 * rows of horizontalValues and the outer columns of verticalValues keep
	 * Float.MAX_VALUE, which marks a straight edge.
	 */
	private void randomize () {
		// Rows 0 and last keep MAX_VALUE.
		for (int y = 1; y < horizontalValues.length-1; y++) 
			for (int x = 0; x < horizontalValues[y].length; x++)				
				horizontalValues[y][x] = (float)Math.random();
		
		for (int x = 0; x < verticalValues.length; x++) 
			for (int y = 1; y < verticalValues[x].length-1; y++)
				verticalValues[x][y] = (float)Math.random();
	}
	
	
	/**
	 * Allocate the random value arrays, filled with Float.MAX_VALUE.
	 * 
	 * @param verticalCount number of rows, equal to 1 + the number of pieces
	 * in the vertical dimension.
	 * @param horizontalCount number of columns, equal to 1 + the number of 
	 * pieces in the horizontal dimension.
	 */
	private void allocate (int verticalCount, int horizontalCount) {
		System.gc();
			
		horizontalValues = new float[verticalCount][];
		verticalValues = new float[verticalCount][];
		for (int y = 0; y < verticalCount; y++) {
			horizontalValues[y] = new float[horizontalCount];
			verticalValues[y] = new float[horizontalCount];			
			for (int x = 0; x < horizontalCount; x++) {
				horizontalValues[y][x] = Float.MAX_VALUE;
				verticalValues[y][x] = Float.MAX_VALUE;
			}
		}
	} //allocate()
	
	
	/**
	 * Builds the stick state of the piece at (x, y) from the neighbouring 
	 * grid values.
	 */
	public final StickState stateAt (int x, int y) {
		// x must be 1..pieceCountX and y 1..pieceCountY, since x-1 and y-1 are read.
		StickState state = new StickState();
		
		state.stickOffsets = computeEdge (verticalValues[y-1][x-1]);

		state.stickLengths = reverseEdge (computeEdge (horizontalValues[y][x-1]));
	
		state.stickAnchors = reverseEdge (computeEdge (verticalValues[y-1][x]));

		state.stickAngles = computeEdge (horizontalValues[y-1][x-1]);
		
		return state;
	} //stateAt()
	
	
	/**
	 * Generate an 8-element float edge, based on a random value between 0 
	 * and 1. Float.MAX_VALUE gives a straight edge.
	 */
	protected float[] computeEdge (float randomness) {
		float[] edge = new float[8];
		int scaleDown = 1;
		
		if (randomness == Float.MAX_VALUE) {
			edge[0] = Float.MAX_VALUE;
			// Index 7 is marked too because reverseEdge moves it to index 0, where the shapes test
			// for a straight edge.
			edge[7] = Float.MAX_VALUE;
		} else {
			// i^0xa gives 10, 11, 8, 9, 14, 15, 12, 13, and % 1 keeps the fraction, so each value
			// lies in 0.75..1.3 before negation. For example, 0.3 at i=0 gives about 3.0 % 1 = 0,
			// so 0.75.
			for (int i = 0; i < 8; i++)
				edge[i] = ( ((i^0xa) * randomness) % scaleDown ) * 0.55f + 0.75f;
			//Invert random edges
			if (randomness < .5)
				negateAt (edge, StickState.stickIndicesA);
			else
				negateAt (edge, StickState.stickIndicesB);
		}
	
		return edge;
	} //computeEdge() 
		
	
	/** Returns the values of an edge in reverse order. */
	protected float[] reverseEdge (float[] edge) {		
		// Returns a new array and leaves the input unchanged.
		float[] newEdge = new float[8];
		
		for (int i = 0; i < 8; i++) 
			newEdge[i] = edge[7-i];

		newEdge[0] = edge[7];
		newEdge[1] = edge[6];
		newEdge[2] = edge[5];
		newEdge[3] = edge[4];
		newEdge[4] = edge[3];
		newEdge[5] = edge[2];
		newEdge[6] = edge[1];
		newEdge[7] = edge[0];
		
		return newEdge;
	} //reverseEdge()
	
	
	/**
	 * Reverse the sign of every value in an array, for a given list of 
	 * indices.
	 */
	private static void negateAt (float edge[], int negateIndices[]) {
		// Changes edge in place.
		for (int i = 0, len = negateIndices.length; i < len; i++)
			edge[negateIndices[i]] *= -1;
	} //negateAt()
	
}
