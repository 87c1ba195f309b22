/*
 * Search history for DeviantArt authors, kept under its own preferences key through
 * SearchHistoryStore.
 */
package com.dalsatro.jigsaroid.searchgallery.deviantart;

import android.content.Context;

import com.dalsatro.jigsaroid.searchgallery.api.SearchHistoryStore;

public final class DeviantAuthorHistory extends SearchHistoryStore
{
	public DeviantAuthorHistory(Context context) {
		super(context);
	}
	
	@Override
	protected final void init(){
		// Keeps author entries apart from histories stored under other keys.
		prefsKey = "deviantartAuthorHistory";
	}
}
