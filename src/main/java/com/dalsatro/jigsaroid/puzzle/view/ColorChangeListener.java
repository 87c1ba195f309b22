/*
 * Callback that receives a newly chosen color as a packed int.
 */
package com.dalsatro.jigsaroid.puzzle.view;

public interface ColorChangeListener {

	public void onColorChanged(int color);
}
