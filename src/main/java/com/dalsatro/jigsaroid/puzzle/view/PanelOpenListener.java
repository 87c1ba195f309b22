/*
 * Marks the menu panel OPENED only when the open animation completes, so isOpen stays false while
 * the panel is still sliding in.
 */
package com.dalsatro.jigsaroid.puzzle.view;

import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

/**
 * サイド画面の展開アニメーション再生完了イベントをハンドリングするリスナー。
 */
final class PanelOpenListener implements AnimationListener {
	private MenuPanel menuPanel;
	
	PanelOpenListener(MenuPanel panel) {
		menuPanel = panel;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		menuPanel.panelState = MenuPanel.PANELSTATE_OPENED;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
