package com.dalsatro.jigsaroid.puzzle2.logic;

import android.graphics.Path;

import com.dalsatro.jigsaroid.puzzle2.StickState;

/**
 * Piece shape whose edges are built from arcs or corner segments.
 */
public final class ArcPieceShape extends TabbedPieceShape {

	public ArcPieceShape (float width, float height, int marginX, int marginY) {
		super (width, height, marginX, marginY); 
	} //ctor()
	
	
	//Draws one segment of an edge, either as a curve or as two straight
	//lines meeting at the middle, pushed out by offWidth
	private static void addArc (Path path, float sideLength, 
			float offWidth, int side, boolean isVertical, EdgeStyle style) {
		// Control points sit a third and two thirds along, so sideLength 90 gives 30 and 60. Both
		// styles end exactly sideLength*side along, with no net sideways shift.
		float arcLength = sideLength - sideLength/3;
		float midPoint = arcLength / 2;
		
		if (style == EdgeStyle.ARC) {
			float scaleControl1 = midPoint * side;
			float scaleControl2 = (sideLength/3 + midPoint) * side;

			if (isVertical)
				path.rCubicTo(offWidth, scaleControl1,	//dip in a bit
						offWidth, scaleControl2, 	//swing back down
						0, sideLength * side);		//site the point
			else
				path.rCubicTo(scaleControl1, offWidth,  //dip in a bit
						scaleControl2, offWidth, 	//swing back down
						sideLength * side, 0);		//site the point
		} else {
			// Goes out by offWidth at the midpoint and back in, so the net sideways movement is 0.
			float halfLength = 0.5f * sideLength;
			addLine(path, offWidth, side * halfLength, isVertical);
			addLine(path, -offWidth, (sideLength - halfLength) * side, isVertical);
		}
	}
	
	/**
	 * a is across the edge and b is along it. Horizontal edges swap them.
	 */
	private static void addLine (Path path, float a, float b, boolean isVertical) {
		if (isVertical)
			path.rLineTo(a, b);
		else
			path.rLineTo(b, a);
	}
	
	
	private void addEdge (Path path, float[] command, Side side) {
		// The sign is read before the straight check, and straight edges ignore it.
		int signA = (command[0] > 0) ? 1 : -1; //protrusion or divet
		int verticalEdge = (side == Side.TOP || side == Side.BOTTOM) ? 0 : 1; 
		float curveDimension = (verticalEdge == 0) ? width : height;
		//Bottom and left edges are drawn in the negative direction
		int direction = (side == Side.BOTTOM || side == Side.LEFT) ? -1 : 1;
		
		//Do we have a straight segment for this edge?
		if (command[0] == Float.MAX_VALUE) {
			if (verticalEdge == 0)
				path.rLineTo(direction * curveDimension, 0);
			else
				path.rLineTo(0, direction * curveDimension);
		} else {
			// Shape 0 draws one segment, 1 to 3 draw two, and 4 to 6 draw three. Any other value
			// falls back to 1/4, 1/4, 1/2.
			int shape = (int)command[1];
			
			EdgeStyle style;
			if ((int)command[2] == 0)
				style = EdgeStyle.ARC;
			else
				style = EdgeStyle.CORNER;
			if (shape == 0) {
				//A single segment over the whole edge
				addArc(path, curveDimension, 0.25f * curveDimension * signA, 
						direction, verticalEdge==1, style); 
			} else if (shape <= 3) {
				//Two segments, split at 1/2, 1/3 or 2/3
				float leftSidePercent = 1/2.0f;
				if (shape == 2)
					leftSidePercent = 1/3.0f;
				else if (shape == 3)
					leftSidePercent = 2/3.0f;
				// The second segment takes the opposite offset, so one bulges out and the other
				// in.
				float tabOffset = signA * (0.125f * curveDimension);
				addArc(path, leftSidePercent*curveDimension, 
						tabOffset*direction, direction, verticalEdge==1, style); 
				addArc(path, curveDimension - leftSidePercent*curveDimension, 
						-tabOffset*direction, direction, verticalEdge==1, style);			
			} else {
				//Three segments with alternating offsets
				float[] ratios = new float[]{1/4f,1/4f};
				if (shape == 4)
					ratios = new float[]{1/3f,1/3f};
				else if (shape == 5)				
					ratios = new float[]{1/2f,1/4f};
				else if (shape == 6)
					ratios = new float[]{7/25f,11/25f};
				// For a side of 100, shape 6 gives segments of 28, 44 and 28, bulging out, in,
				// then out.
				float tabOffset = 0.1f * curveDimension * signA;
				addArc(path, ratios[0]*curveDimension, 
						tabOffset, direction, verticalEdge==1, style); 
				addArc(path, ratios[1]*curveDimension, 
						-tabOffset, direction, verticalEdge==1, style); 
				addArc(path, curveDimension - ratios[0]*curveDimension - ratios[1]*curveDimension, 
						tabOffset, direction, verticalEdge==1, style); 				
			}
		}
	}
		
	@Override
	public final Path createPath (StickState stickState) {	
		Path path = new Path();
		
		//Start at the top right corner of the piece
		path.moveTo(originX, originY);		
		path.rMoveTo(tabWidth*3, 0);
		
		// Each edge starts where the previous one ended, so the order must stay clockwise from the
		// top right.
		addEdge(path, stickState.stickLengths, Side.RIGHT);
		addEdge(path, stickState.stickAnchors, Side.BOTTOM);
		addEdge(path, stickState.stickAngles, Side.LEFT);
		addEdge(path, stickState.stickOffsets, Side.TOP);
		
		//Back to the start
		path.close();	
		
		return path;
	}

}
