/*
 * Click handler that sets the given container to GONE, so it leaves the layout and takes no space
 * rather than only turning invisible.
 */
package com.dalsatro.jigsaroid.puzzle2;

import android.view.View;
import android.view.ViewGroup;

final class HideViewListener implements View.OnClickListener {

    private NewPuzzleActivity activity;

    private final ViewGroup container;

     HideViewListener(NewPuzzleActivity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
    }

    public final void onClick(View view) {
        this.container.setVisibility(View.GONE);
    }
}
