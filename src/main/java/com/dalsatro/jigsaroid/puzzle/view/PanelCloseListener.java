/*
 * Finishes a hide once the slide-out animation ends: it detaches the panel root from its parent
 * and records CLOSED, so the next showPanel re-adds it.
 */
package com.dalsatro.jigsaroid.puzzle.view;

import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

/**
 * サイド画面の収納アニメーション再生完了イベントをハンドリングするリスナー。
 */
final class PanelCloseListener implements AnimationListener {
	private MenuPanel menuPanel;
	
	PanelCloseListener(MenuPanel panel) {
		menuPanel = panel;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Removing the view here rather than in hidePanel lets the slide-out play to its end.
		menuPanel.parentLayout.removeView(menuPanel.panelRoot);
		menuPanel.panelState = MenuPanel.PANELSTATE_CLOSED;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
