/*
 * Thumbnail source backed by FlickrImageSearcher that takes its query as SearchParams. It caps the
 * reported total at 4000 and sets status 6 for an empty page when results were expected.
 */
package com.dalsatro.jigsaroid.searchgallery.thumbnail;

import android.content.Context;

import com.dalsatro.jigsaroid.searchgallery.flickr.FlickrImageSearcher;
import com.dalsatro.jigsaroid.searchgallery.flickr.SearchParams;

import java.util.List;

public final class SearchSource extends BaseSearchSource {

    public SearchSource(Context context, SearchParams searchParams) {
        super(context);
        query = searchParams;
        searcher = new FlickrImageSearcher(context);
    }

    @Override
    public final long getTotalCount() {
        long estimate = searcher.getEstimatedCount();
        if (estimate > 4000) {
            estimate = 4000;
        }

        return estimate;
    }

    @Override
    public final List loadPage(int page) {
        status = searcher.fetchPage(query, page);
        List results = searcher.takeResults();
        // Example: an estimate of 120 with an empty page sets status 6 in place of the fetch
        // status, while an estimate of 0 keeps the fetch status.
        if (results.size() == 0 && searcher.getEstimatedCount() > 0) {
            status = 6;
        }

        return results;
    }

    /**
     * The new params take effect on the next loadPage; the old estimate stays until that fetch
     * resets it.
     */
    public final void setSearchParams(SearchParams searchParams) {
        this.query = searchParams;
    }

}
