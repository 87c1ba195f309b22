/*
 * Works like the parent search-history store, except that init points it at the "authHistory"
 * preferences key.
 */
package com.dalsatro.jigsaroid.searchgallery.api.picasa;

import android.content.Context;

import com.dalsatro.jigsaroid.searchgallery.api.SearchHistoryStore;

public final class AuthHistoryStore extends SearchHistoryStore {

    public AuthHistoryStore(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        prefsKey = "authHistory";
    }
}
