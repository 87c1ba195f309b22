package com.dalsatro.jigsaroid.searchgallery.view;

/**
 *	Runs fling and scroll-callback needed by {@link HorizontalScrollView}.
 */
public interface ScrollGestureListener {
	/**
	 * All three work on the horizontal axis only, matching the X-only arguments.
	 */
	public abstract boolean fling(float flingX);
	public abstract boolean scrollBy(float scrollByX);
	public abstract boolean canScroll();
}
