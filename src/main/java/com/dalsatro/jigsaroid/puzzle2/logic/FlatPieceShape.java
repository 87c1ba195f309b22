package com.dalsatro.jigsaroid.puzzle2.logic;

import android.graphics.Path;

import com.dalsatro.jigsaroid.puzzle2.StickState;

/**
 * Plain rectangle piece. createPath ignores the stick state, so neighbouring flat pieces always
 * meet edge to edge.
 */
public final class FlatPieceShape extends PieceShape {
		
	public FlatPieceShape (float width, float height, int marginX, int marginY) {
		super (width, height, marginX, marginY);
	} //ctor()
	
	
	@Override
	public final Path createPath (StickState stickState) {	
		Path path = new Path();
		
		//Start at the top right corner of the piece
		path.moveTo(originX, originY);		
		// tabWidth*3 is the piece width, so this lands on the top right corner.
		path.rMoveTo(tabWidth*3, 0);

		//Right side, going down, no tab
		path.rLineTo(0, tabHeight*3);

		//Bottom, going left, no tab
		path.rLineTo(-tabWidth*3, 0);
		
		//Left side, going up
		path.rLineTo(0, -tabHeight*3);
		
		//Top, going right, no tab
		path.rLineTo(tabWidth*3, 0);
		
		//Back to the start
		path.close();	
		
		return path;
	}
	
}
