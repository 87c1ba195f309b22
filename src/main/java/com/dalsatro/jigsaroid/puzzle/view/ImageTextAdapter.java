/*
 * Fills a list with rows that pair an icon and a label, taking the icon for each position from a
 * parallel array of drawable resource ids.
 */
package com.dalsatro.jigsaroid.puzzle.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsatro.jigsaroid.R;

/**
 * 画像とテキストを持つアイテムを表示するアダプター。
 */
final class ImageTextAdapter extends ArrayAdapter<CharSequence> {

	private int selectedIndex = 0;
	private int[] imageResources = null;

	public ImageTextAdapter(Context context, CharSequence[] objects,
			int[] imageResIds, int selected) {
		// Passes 0 as the row layout because getView inflates its own layout.
		super(context, 0, objects);

		selectedIndex = selected;
		// This array must hold at least as many ids as there are items, because getView indexes it
		// by position.
		imageResources = imageResIds;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		// The adapter context is cast to Activity, so the adapter has to be created with one. A
		// fresh row is inflated on every call, and the recycled view is not reused.
		LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
		view = inflater.inflate(R.layout.image_listview_item, parent, false);

		ImageView imageView = view.findViewById(R.id.image);
		imageView.setImageResource(imageResources[position]);

		TextView textView = view.findViewById(R.id.text);
		textView.setText(getItem(position));

		return view;
	}
}
