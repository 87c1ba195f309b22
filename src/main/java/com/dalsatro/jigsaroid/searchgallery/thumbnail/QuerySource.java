/*
 * Thumbnail source backed by an AppengineSearch loader; status starts at 6, and the reported total
 * is the loader's estimate capped at 60.
 */
package com.dalsatro.jigsaroid.searchgallery.thumbnail;

import android.content.Context;

import com.dalsatro.jigsaroid.searchgallery.api.SearchQuery;
import com.dalsatro.jigsaroid.searchgallery.appengine.AppengineSearch;

public final class QuerySource extends BaseSearchSource {

    public QuerySource(Context context, String queryText) {
        super(context);
        query = new SearchQuery();
        query.query = queryText;
        searcher = new AppengineSearch(context);
        status = 6;
    }

    @Override
    public final long getTotalCount() {
        // Example: an estimate of 250 reports 60, and an estimate of 12 reports 12.
        long estimate = searcher.getEstimatedCount();
        if (estimate > 60) {
            estimate = 60;
        }

        return estimate;
    }

}
