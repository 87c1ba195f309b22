package com.dalsatro.jigsaroid.searchgallery.view;

import android.database.DataSetObserver;

final class ScrollDataObserver extends DataSetObserver {

	private HorizontalScrollView scrollView;
	
	ScrollDataObserver(HorizontalScrollView hScrollView) {
		super();
		scrollView = hScrollView;
	}

	/**
	 * dataChanged is set while holding the scroll view's monitor. Both callbacks then request a
	 * redraw and a new layout.
	 */
	public final void onChanged() {
		synchronized (scrollView) {
			scrollView.dataChanged = true;
		}
		scrollView.invalidate();
		scrollView.requestLayout();
	}

	/**
	 * Invalidation calls refresh instead of setting dataChanged.
	 */
	public final void onInvalidated() {
		scrollView.refresh();
		scrollView.invalidate();
		scrollView.requestLayout();
	}
	
}
