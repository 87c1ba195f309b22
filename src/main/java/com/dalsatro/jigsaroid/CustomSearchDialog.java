/*
 * A small dialog with a tag field button and a search button, both handled by one onClick. Tapping
 * the tag field has MainActivity show its input dialog over cached strings, or starts
 * QueryListFetchTask when nothing is cached yet. Tapping search opens SearchGalleryActivity with
 * the field's text. Both buttons are looked up in onCreate, so clicks depend on the dialog having
 * been created.
 */
package com.dalsatro.jigsaroid;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.dalsatro.jigsaroid.searchgallery.view.SearchGalleryActivity;

final class CustomSearchDialog extends Dialog implements View.OnClickListener {
	private MainActivity activity;

	Button searchTagButton;
	private Button searchButton;

	public CustomSearchDialog(MainActivity activity, Context context) {
		super(context);
		this.activity = activity;
		this.setTitle(R.string.main_customsearch_button);
	}

	@Override
	public final void onClick(View v) {
		// Dispatch is by identity: any view other than the tag field is treated as the search
		// button.
		if (v == this.searchTagButton) {
			if (this.activity.cachedStrings != null) {
				this.activity.inputDialog.setItems(this.activity.cachedStrings);
				this.activity.inputDialog.mode = 3;
				this.activity.inputDialog.galleryType = 14;
				this.activity.showDialog(4);
			} else {
				new QueryListFetchTask(this.activity).execute();
				return;
			}
		} else {
			String searchWord = this.searchTagButton.getText().toString();
			// An empty field launches nothing.
			if (searchWord.length() > 0) {
				Intent intent = new Intent();
				intent.setClass(this.activity.getApplicationContext(), SearchGalleryActivity.class);
				intent.putExtra("q_target", 4);
				intent.putExtra("query", searchWord);
				this.activity.startActivity(intent);
			}
		}
	}

	@Override
	protected final void onCreate(Bundle b) {
		super.onCreate(b);
		this.setContentView(R.layout.custom_search_dialog);

		int version = Build.VERSION.SDK_INT;
		// The window width is forced from a dimension resource only on releases before Ice Cream
		// Sandwich.
		if (version < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			Window window = this.getWindow();
			WindowManager.LayoutParams windowParams = window.getAttributes();
			windowParams.width = this.activity.getResources().getDimensionPixelSize(R.dimen.custrom_search_dialog_width);
			window.setAttributes(windowParams);
		}

		this.searchTagButton = this.findViewById(R.id.searchTagEdit);
		this.searchButton = this.findViewById(R.id.searchButton);
		this.searchTagButton.setOnClickListener(this);
		this.searchButton.setOnClickListener(this);
	}
}
