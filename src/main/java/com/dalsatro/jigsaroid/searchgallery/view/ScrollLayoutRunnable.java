package com.dalsatro.jigsaroid.searchgallery.view;

/**
 * Requests a new layout of the {@link HorizontalScrollView}.
 */
final class ScrollLayoutRunnable implements Runnable {

	private HorizontalScrollView scrollView;
	
	ScrollLayoutRunnable(HorizontalScrollView scrollView) {
		this.scrollView = scrollView;
	}
	
	/**
	 * Lets requestLayout be posted as a Runnable, for example through a Handler.
	 */
	public final void run() {
		scrollView.requestLayout();
	}
	
}
