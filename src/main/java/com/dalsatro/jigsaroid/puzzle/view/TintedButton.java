/*
 * Button whose background is tinted green by a multiply filter while pressed and drawn unchanged
 * otherwise.
 */
package com.dalsatro.jigsaroid.puzzle.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.Button;

/**
 * 押下状態用に色調変更フィルターがかけられたボタンコントロール。
 */
public final class TintedButton extends Button {

	@SuppressWarnings("deprecation")
	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getBackground();

		// The filter stays on the drawable between draws, so the unpressed branch resets it with
		// opaque white, which leaves colors as they are under MULTIPLY.
		if (isPressed()) {
			drawable.setColorFilter(0xFF00FF00,
					PorterDuff.Mode.MULTIPLY);
		}
		else {
			drawable.setColorFilter(0xFFFFFFFF,
					PorterDuff.Mode.MULTIPLY);
		}

		super.onDraw(canvas);
	}

	public TintedButton(Context context) {
		super(context);
	}
}
