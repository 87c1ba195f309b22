package com.dalsatro.jigsaroid.searchgallery.view;

import android.database.DataSetObserver;

final class ScrollDataObserver extends DataSetObserver {

	private HorizontalScrollView scrollView;
	
	ScrollDataObserver(HorizontalScrollView hScrollView) {
		super();
		scrollView = hScrollView;
	}

	/**
	 * access$000 runs while holding the scroll view's monitor. Both callbacks then request a
	 * redraw and a new layout.
	 */
	public final void onChanged() {
		synchronized (scrollView) {
			HorizontalScrollView.access$000(scrollView);
		}
		scrollView.invalidate();
		scrollView.requestLayout();
	}

	/**
	 * Invalidation calls refresh instead of access$000.
	 */
	public final void onInvalidated() {
		scrollView.refresh();
		scrollView.invalidate();
		scrollView.requestLayout();
	}
	
}
