package com.dalsatro.jigsaroid.puzzle2.logic;

import android.graphics.Path;

import com.dalsatro.jigsaroid.puzzle2.StickState;

/**
 * Paths start past the margins. Each side spans three tab units: width = 3*tabWidth and height =
 * 3*tabHeight.
 */
public class PieceShape {
		
	float width, height;
	float tabWidth, tabHeight;
	float originX, originY; //X and Y shift the origin past the margins
	
	private float curveScaleX, curveScaleY;
	
	//Bounding rectangle of the piece including its margins
	private Path outline;
	
	
	public PieceShape (float width, float height, int marginX, int marginY) {
		this.width = width;
		this.height = height;
		originX = marginX;
		originY = marginY;
		
		//Scale of the bezier control points of the tab curves
		curveScaleX = marginX * .7F;
		// For example, margin 20 gives a control scale of 14, and a 90-wide piece gets tabWidth
		// 30.
		curveScaleY = marginY * .7F;
		
		//Make the tab height/width 1/3rd of the piece height/width
		tabWidth = this.width / 3;
		tabHeight = this.height / 3;			
		
		this.outline = new Path();
		// Covers the piece plus both margins, starting from (0,0).
		this.outline.addRect(0, 0, this.width+(marginX*2), this.height+(marginY*2), Path.Direction.CW);
	} //ctor()
	
	
	/**
	 * Returns the outline path of a piece, with the four edges shaped by the
	 * given StickState.
	 */
	public Path createPath (StickState stickState) {	
		Path path = new Path();
		
		//Start at the top right corner of the piece
		path.moveTo(originX, originY);		
		// Lands on originX + width, the right edge at the top margin.
		path.rMoveTo(tabWidth*3, 0);
		
		//Right side, going down
		if (stickState.stickLengths[0] == Float.MAX_VALUE) {
			path.rLineTo(0, tabHeight*3);
		} else {
			path.rCubicTo(0,0, curveScaleX * stickState.stickLengths[1], tabHeight * stickState.stickLengths[0], 0, tabHeight);        
			path.rCubicTo(originX * stickState.stickLengths[2], tabHeight-(tabHeight * stickState.stickLengths[3]), originX * stickState.stickLengths[5], tabHeight * stickState.stickLengths[4], 0, tabHeight);  
			path.rCubicTo(curveScaleX * stickState.stickLengths[6], tabHeight-(tabHeight * stickState.stickLengths[7]), 0, tabHeight, 0, tabHeight);  
		}

		
		//Bottom side, going left
		if (stickState.stickAnchors[0] == Float.MAX_VALUE) {
			path.rLineTo(-tabWidth*3, 0);
		} else {
			path.rCubicTo(0,0, -tabWidth * stickState.stickAnchors[0], curveScaleY * stickState.stickAnchors[1], -tabWidth, 0);        
			path.rCubicTo(-tabWidth + tabWidth*stickState.stickAnchors[3], originY * stickState.stickAnchors[2], -tabWidth * stickState.stickAnchors[4], originY * stickState.stickAnchors[5], -tabWidth, 0);  
			path.rCubicTo(-tabWidth + tabWidth*stickState.stickAnchors[7], curveScaleY * stickState.stickAnchors[6], -tabWidth, 0, -tabWidth, 0);  
		}
		
		//Left side, going up
		if (stickState.stickAngles[0] == Float.MAX_VALUE) {
			path.rLineTo(0, -tabHeight*3);
		} else {
			path.rCubicTo(0,0, curveScaleX * stickState.stickAngles[1], -tabHeight * stickState.stickAngles[0], 0, -tabHeight);        
			path.rCubicTo(originX * stickState.stickAngles[2], -tabHeight + tabHeight*stickState.stickAngles[3], originX * stickState.stickAngles[5], -tabHeight * stickState.stickAngles[4], 0, -tabHeight);  
			path.rCubicTo(curveScaleX * stickState.stickAngles[6], -tabHeight + tabHeight*stickState.stickAngles[7], 0, -tabHeight, 0, -tabHeight);  
		}
		
		//Top side, going right
		if (stickState.stickOffsets[0] == Float.MAX_VALUE) {
			path.rLineTo(tabWidth * 3, 0);
		} else {
			path.rCubicTo(0,0, tabWidth * stickState.stickOffsets[0], curveScaleY * stickState.stickOffsets[1], tabWidth, 0);
			path.rCubicTo(tabWidth - tabWidth*stickState.stickOffsets[3], originY * stickState.stickOffsets[2], tabWidth * stickState.stickOffsets[4], originY * stickState.stickOffsets[5], tabWidth, 0);        
			path.rCubicTo(tabWidth - tabWidth*stickState.stickOffsets[7], curveScaleY * stickState.stickOffsets[6], tabWidth, 0, tabWidth, 0);  
		}
		
		//Back to the start
		path.close();
	
		return path;
	} //createPath()

	
}
