/*
 * On dialog dismissal, unticks the hide-internet-search preference and stores false under the same
 * key in the "searchSetting" preferences.
 */
package com.dalsatro.jigsaroid.searchgallery.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

final class ShowInternetSearchListener implements DialogInterface.OnDismissListener {

	private SearchSettings settings;
	
	ShowInternetSearchListener(SearchSettings settings) {
		this.settings = settings;
	}
	
	public final void onDismiss(DialogInterface dialog) {
		settings.hideInternetPref.setChecked(false);
	    SharedPreferences prefs = 
	    	settings.getSharedPreferences("searchSetting", Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putBoolean("hide_internet_search", false);
	    // commit writes synchronously, so the stored flag matches the checkbox once onDismiss
	    // returns.
	    editor.commit();
	}
	
}
