package com.dalsatro.jigsaroid.puzzle2.logic;

import android.graphics.Path;

import com.dalsatro.jigsaroid.puzzle2.StickState;

/**
 * Creates paths with a tab on each edge, sized from fixed ratio tables.
 */
public class TabbedPieceShape extends PieceShape {
	/**
	 * command[1..3] must be 0..4 to index the five-entry tables below. offsetRatios is symmetric
	 * about 0.5 (0.62 + 0.38 = 1), which InvertedStateGrid.reverseEdge relies on.
	 */
	private final float centerRatio = 0.50f;	
	private final float jitterRatio = 0.05f;
	private final float shoulderRatio = 0.75f;
	
	//Distance from the start of the edge to the tab, relative to the side
	private final float[] offsetRatios = {62/100f, 56/100f, 50/100f, 44/100f, 38/100f};

	//The lengths of a tab, relative to the side
	private final float[] widthRatios = {10/100f, 125/1000f, 15/100f, 20/100f, 30/100f};

	//The outward size of a tab, relative to the side
	private final float[] depthRatios = {20/100f, 22/100f, 24/100f, 26/100f, 28/100f};

			
	public TabbedPieceShape (float width, float height, int marginX, int marginY) {
		super (width, height, marginX, marginY);
	} //ctor()
	
	
	/**
	 * The four cubics advance signB*height along the side and 0 across it, so the edge ends
	 * directly below or above its start.
	 */
	private void addLeftRightEdge (Path path, float[] command, boolean forward) {
		//All of these values are scaled by height
		int signA = (command[0] > 0) ? 1 : -1; //protrusion or divet
		int signB =  (forward) ? 1 : -1; //going down or up
		                      
		//Do we have a straight segment for this edge?
		if (command[0] == Float.MAX_VALUE) { 
			// Uses the fields here. The locals below shadow tabWidth and tabHeight.
			path.rLineTo(0, tabHeight*3*signB);
		} else {
			// Example: height 100 with indices 2, 0, 0 gives topOffset 50, tabWidth 10, tabHeight
			// 20, pieceSize 10 and jitter 5.
			float topOffset = offsetRatios[(int)command[1]]*height;
			
			float tabWidth = widthRatios[(int)command[2]]*height;

			float tabHeight = depthRatios[(int)command[3]]*height;
			 
			float virtualSize = depthRatios[(int)command[3]]*height;
			float pieceSize = virtualSize * centerRatio;
			float jitter = jitterRatio*height;
			float shoulder = virtualSize * shoulderRatio;
			
			//To drive Beziers we need anchor, control origin, and control dest points
			float coord1 = 0, coord2 = 0;
			// Ends 40 along and 10 across in the example, half a tab before topOffset.
			float coord3 = tabWidth*signA, coord4 = signB*(tabHeight/2 + topOffset);
			float coord5 = -(signA*pieceSize), coord6 = signB*(topOffset - tabHeight/2);
			path.rCubicTo(coord1, coord2, coord3, coord4, coord5, coord6);
			
			//Trace the first side of the tab, to the pinch point
			coord1 = signA*-(shoulder-pieceSize);
			coord2 = signB*-jitter;
			coord3 = signA*-(virtualSize-pieceSize);
			coord4 = signB*(tabHeight/3);
			coord5 = signA*-(virtualSize-pieceSize);
			coord6 = signB*(tabHeight/2);
			path.rCubicTo(coord1, coord2, coord3, coord4, coord5, coord6);
			
			//Round the head of the tab
			coord1 = 0; 
			coord2 = signB*(tabHeight/6);
			coord3 = signA*(virtualSize-shoulder);
			coord4 = signB*(tabHeight/2 + jitter);
			coord5 = signA*(virtualSize-pieceSize);
			coord6 = signB*(tabHeight/2);
			path.rCubicTo(coord1, coord2, coord3, coord4, coord5, coord6);
			
			//Back to the edge and on to its end
			coord1 = signA*(tabWidth+pieceSize); 
			coord2 = signB*-tabHeight;
			coord3 = pieceSize*signA;
			coord4 = signB*(height - topOffset - tabHeight/2);
			coord5 = pieceSize*signA;
			coord6 = signB*(height - topOffset - tabHeight/2);
			// Advances another 40 in the example (10 + 10 came before), for a total of 100, and
			// cancels the sideways offset.
			path.rCubicTo(coord1, coord2, coord3, coord4, coord5, coord6);
		}
	}
	
	/**
	 * Creates the top or bottom side of a piece. All values are scaled by
	 * width.
	 * 
	 * @param path carries over as a param
	 * @param command the section of the command array representing this edge
	 * @param reverse true to draw rightward, false to draw leftward
	 */
	private void addTopBottomEdge (Path path, float[] command, boolean reverse) {
		// Same as addLeftRightEdge with the axes swapped and width as the scale.
		int signA = (command[0] > 0) ? 1 : -1; //protrusion or divet
		int signB =  (reverse) ? 1 : -1; //going right or left
		
		if (command[0] == Float.MAX_VALUE) { 
			path.rLineTo(tabWidth*3*signB, 0); //flat edge
		} else {
			float altitudeFactor = offsetRatios[(int)command[1]];
			
			float topOffset = width*altitudeFactor; 
			
			float tabWidth = width*widthRatios[(int)command[2]];
			
			float tabHeight = width*depthRatios[(int)command[3]];
			
			float virtualSize = width*depthRatios[(int)command[3]];
			float pieceSize = virtualSize * centerRatio;
			float jitter = width*jitterRatio;
			float shoulder = virtualSize * shoulderRatio;
			
			//To drive Beziers we need anchor, control origin, and control dest points
			float coord1 = 0, coord2 = 0;
			float coord3 = signB*(tabHeight/2 + topOffset), coord4 = tabWidth*signA;
			float coord5 = signB*(topOffset - tabHeight/2), coord6 = -(signA*pieceSize);
			path.rCubicTo(coord1, coord2, coord3, coord4, coord5, coord6);
			
			//Trace the first side of the tab, to the pinch point
			coord1 = signB*-jitter;
			coord2 = signA*-(shoulder-pieceSize);
			coord3 = signB*(tabHeight/3);
			coord4 = signA*-(virtualSize-pieceSize);
			coord5 = signB*(tabHeight/2);
			coord6 = signA*-(virtualSize-pieceSize);
			path.rCubicTo(coord1, coord2, coord3, coord4, coord5, coord6);
			
			//Round the head of the tab
			coord1 = signB*(tabHeight/6);
			coord2 = 0;
			coord3 = signB*(tabHeight/2 + jitter);
			coord4 = signA*(virtualSize-shoulder);
			coord5 = signB*(tabHeight/2);
			coord6 = signA*(virtualSize-pieceSize);
			path.rCubicTo(coord1, coord2, coord3, coord4, coord5, coord6);
			
			//Back to the edge and on to its end
			coord1 = signB*-tabHeight;
			coord2 = signA*(tabWidth+pieceSize); 
			coord3 = signB*(width - topOffset - tabHeight/2);
			coord4 = pieceSize*signA;
			coord5 = signB*(width - topOffset - tabHeight/2);
			coord6 = pieceSize*signA;
			path.rCubicTo(coord1, coord2, coord3, coord4, coord5, coord6);
		}
	}
	
	

	/**
	 * Creates the path of a piece from the four edges of its stick state.
	 * @see com.dalsatro.jigsaroid.puzzle2.logic.PieceShape#createPath(com.dalsatro.jigsaroid.puzzle2.StickState)
	 */
	@Override
	public Path createPath(StickState stickState) {
		Path path = new Path();
		
		//Start at the top right corner of the piece
		path.moveTo(originX, originY);		
		path.rMoveTo(tabWidth*3, 0);

		addLeftRightEdge (path, stickState.stickLengths, true);
		// The bottom runs leftward (false) and the top rightward (true).
		addTopBottomEdge (path, stickState.stickAnchors, false);
		addLeftRightEdge (path, stickState.stickAngles, false);
		if (stickState.stickOffsets[0] == Float.MAX_VALUE)
			path.rLineTo(tabWidth*3, 0);
		else
			addTopBottomEdge (path, stickState.stickOffsets, true);
		
		//Back to the start
		path.close();	
		
		return path;
	}//createPath()
		
}
