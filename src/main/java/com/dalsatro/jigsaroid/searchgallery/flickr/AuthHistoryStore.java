/*
 * Search history store that keeps its entries under the "flickrAuthHistory" preferences key, which
 * it sets by overriding init.
 */
package com.dalsatro.jigsaroid.searchgallery.flickr;

import android.content.Context;

import com.dalsatro.jigsaroid.searchgallery.api.SearchHistoryStore;

public final class AuthHistoryStore extends SearchHistoryStore {

    public AuthHistoryStore(Context appContext) {
        super(appContext);
    }

    @Override
    protected final void init() {
        prefsKey = "flickrAuthHistory";
    }

}
