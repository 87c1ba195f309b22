/*
 * Slides a menu panel over a parent layout and forwards every button tap to a ViewCallback.
 * showPanel attaches the panel on first use and parks it above its resting place, movePanel shifts
 * it by a caller-supplied offset, openPanel slides it fully in, and hidePanel slides it out and
 * detaches it. Each animation starts from slideOffset, the last target position, because the
 * animations use fillAfter and leave the layout position unchanged. panelState moves through
 * CLOSED, OPENING and OPENED, and the two animation listeners set the end states.
 */
package com.dalsatro.jigsaroid.puzzle.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsatro.jigsaroid.R;

/**
 * 操作メニュー一覧を表示するサイドパネル。
 */
public final class MenuPanel implements View.OnClickListener {

	private ImageButton putTrayButton;
	private ImageButton trayOpenButton;
	private ImageButton traySwitchButton;
	private ImageButton slideButton;
	private TextView putTrayText;
	private TextView trayOpenText;
	ViewGroup parentLayout;
	SafetyLinearLayout panelRoot;
	private ViewGroup panelLayout;
	/**
	 * Written by this class and by PanelOpenListener and PanelCloseListener, which is why it is
	 * package-private.
	 */
	int panelState;

	/**
	 * Vertical translation the panel was last animated to, used as the start of the next
	 * animation.
	 */
	private int slideOffset;
	/**
	 * Resting offset before movePanel adds scrollX, computed as floatPadding minus panelHeight.
	 * For example, a padding of 24 and a height of 300 give -276.
	 */
	private int basePosition;

	private int floatPadding;
	private int panelHeight;

	private ViewCallback callback;

	/**
	 * サイドパネルの状態を表す値。
	 */
	public static final int PANELSTATE_CLOSED = 0;
	/** @see #PANELSTATE_CLOSED */
	public static final int PANELSTATE_OPENING = 1;
	/** @see #PANELSTATE_CLOSED */
	public static final int PANELSTATE_OPENED = 2;

	public MenuPanel(Context context, ViewGroup parent, ViewCallback callback) {
		parentLayout = parent;

		LayoutInflater inflater = LayoutInflater.from(context);
		panelRoot = (SafetyLinearLayout) inflater.inflate(
				R.layout.menupanel_layout, null);

		panelLayout = panelRoot.findViewById(R.id.panelLayout);
		panelLayout.findViewById(R.id.menuHelpButton).setOnClickListener(this);
		panelLayout.findViewById(R.id.menuBkButton).setOnClickListener(this);
		panelLayout.findViewById(R.id.menuThumbButton).setOnClickListener(this);
		panelLayout.findViewById(R.id.menuStrokeButton).setOnClickListener(
				this);
		panelLayout.findViewById(R.id.menuSoundButton).setOnClickListener(this);

		putTrayButton = panelLayout
				.findViewById(R.id.menuPuttrayButton);
		putTrayButton.setOnClickListener(this);

		trayOpenButton = panelLayout
				.findViewById(R.id.menuTrayOpenButton);
		trayOpenButton.setOnClickListener(this);

		traySwitchButton = panelLayout
				.findViewById(R.id.menuTraySwitchButton);
		traySwitchButton.setOnClickListener(this);

		slideButton = panelLayout
				.findViewById(R.id.menuSlideButton);
		slideButton.setOnClickListener(this);

		trayOpenText = panelLayout.findViewById(R.id.menuTrayOpenText);
		putTrayText = panelLayout.findViewById(R.id.menuPuttrayText);

		Resources resources = context.getResources();
		floatPadding = resources.getDimensionPixelSize(R.dimen.menu_float_padding);
		panelHeight = resources.getDimensionPixelSize(R.dimen.menu_panel_height);

		panelState = PANELSTATE_CLOSED;

		this.callback = callback;
	}

	/**
	 * メニューを表示する。
	 * 
	 * @param scrollX
	 *            画面のスクロール位置
	 * @param trayOpened
	 *            トレイが開いているときはtrue
	 */
	public void showPanel(int scrollX, boolean trayOpened) {
		// Marks OPENING before any animation runs; only the end of openPanel's animation moves the
		// state to OPENED.
		panelState = PANELSTATE_OPENING;

		// The panel is attached only when it has no parent, so a showPanel after hidePanel re-adds
		// it, because the close listener removed it.
		if (panelRoot.getParent() == null) {

			// サイドパネルの画面中央配置
			RelativeLayout.LayoutParams panelParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			panelParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

			int childCount = parentLayout.getChildCount();
			// Adding at childCount puts the panel above all other children. Turning off clipping
			// lets the translated panel draw outside its bounds.
			parentLayout.addView(panelRoot, childCount, panelParams);
			parentLayout.setClipChildren(false);
		}

		basePosition = floatPadding - panelHeight;
		// Starting from -panelHeight makes movePanel animate from fully above to base plus
		// scrollX. With a padding of 24, a height of 300 and a scrollX of 50, the panel goes from
		// -300 to -226.
		slideOffset = -panelHeight;
		movePanel(scrollX);

		updateTrayButtons(trayOpened);
	}

	/**
	 * ボタンの表示状態を設定する。
	 * 
	 * @param trayOpened
	 *            トレイが開いているときはtrue
	 */
	public void updateTrayButtons(boolean trayOpened) {
		// The switch and slide buttons are enabled only while the tray is open.
		if (trayOpened) {
			trayOpenText.setText(R.string.option_menu_close_tray);
			putTrayText.setText(R.string.option_menu_take_all_pieces);
			putTrayButton.setImageResource(R.drawable.toolbar_button_takeout);
			traySwitchButton.setEnabled(true);
			slideButton.setEnabled(true);
		}
		else {
			trayOpenText.setText(R.string.option_menu_open_tray);
			putTrayText.setText(R.string.option_menu_store_all_pieces);
			putTrayButton.setImageResource(R.drawable.toolbar_button_puttray);
			traySwitchButton.setEnabled(false);
			slideButton.setEnabled(false);
		}
	}

	/**
	 * メニューを展開する。
	 */
	public void openPanel() {
		int fromY = slideOffset;
		// Slides from the current offset to 0 in 200 ms. slideOffset is set to 0 right away, so a
		// movePanel during the animation starts from 0.
		TranslateAnimation anim = new TranslateAnimation(0, 0, fromY, 0);
		anim.setDuration(200);
		anim.setFillAfter(true);
		anim.setAnimationListener(new PanelOpenListener(this));
		slideOffset = 0;
		panelLayout.startAnimation(anim);
	}

	/**
	 * @return サイドパネルが閉じた状態であればtrue
	 */
	public boolean isClosed() {
		return panelState == PANELSTATE_CLOSED;
	}

	/**
	 * 指定値だけサイドパネルを移動する。
	 * 
	 * @param scrollX
	 *            移動量を加減する
	 */
	public void movePanel(int scrollX) {
		int fromY = slideOffset;
		slideOffset = basePosition + scrollX;

		TranslateAnimation anim = new TranslateAnimation(0, 0, fromY,
				slideOffset);
		// A 5 ms animation with fillAfter acts as a near-instant reposition, because
		// TranslateAnimation moves only the drawing and not the layout.
		anim.setDuration(5);
		anim.setFillAfter(true);
		panelLayout.startAnimation(anim);
	}

	/**
	 * サイドパネルを完全に収納する。
	 */
	public void hidePanel() {
		// The state becomes CLOSED at once, so isClosed is already true while the slide-out still
		// runs. The listener removes the view when the animation ends.
		panelState = PANELSTATE_CLOSED;
		int fromY = slideOffset;
		// Moves the panel up by its top plus its height, which puts its bottom edge at the top of
		// panelRoot.
		int toY = -panelLayout.getTop() - panelLayout.getHeight();
		TranslateAnimation anim = new TranslateAnimation(0, 0, fromY, toY);
		anim.setDuration(120);
		anim.setFillAfter(true);
		anim.setAnimationListener(new PanelCloseListener(this));
		panelLayout.startAnimation(anim);
	}

	/**
	 * @return サイドパネルの 高さ / 2
	 */
	public int getHalfHeight() {
		// Uses the laid-out height, so this returns 0 before the panel has been laid out.
		return (int) (panelLayout.getHeight() * 0.5f);
	}

	/**
	 * @return サイドパネルが完全に表示されていればtrue
	 */
	public boolean isOpen() {
		return panelState == PANELSTATE_OPENED;
	}

	@Override
	public void onClick(View v) {
		// All nine buttons share this handler, and the tapped view itself is passed on.
		callback.apply(v);
	}
}
