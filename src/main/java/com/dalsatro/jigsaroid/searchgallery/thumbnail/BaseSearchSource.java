/*
 * Thumbnail source that pages through the results of a plain text query. loadPage asks the loader
 * for a page, records the returned status and hands back the loader's results. Subclasses use the
 * protected constructor and assign query and searcher themselves.
 */
package com.dalsatro.jigsaroid.searchgallery.thumbnail;

import android.content.Context;

import com.dalsatro.jigsaroid.searchgallery.api.SearchQuery;
import com.dalsatro.jigsaroid.searchgallery.api.SearchResultsLoader;

import java.util.List;

public class BaseSearchSource extends ThumbnailSource {

    protected SearchQuery query;
    protected SearchResultsLoader searcher;

    /**
     * Leaves query and searcher null; a subclass must assign both before loadPage is called.
     */
    protected BaseSearchSource(Context context) {
        super(context);
    }

    public BaseSearchSource(Context context, String queryText) {
        super(context);
        this.query = new SearchQuery();
        this.query.query = queryText;
        this.searcher = new SearchResultsLoader(context);
        this.status = 6;
    }

    @Override
    public long getTotalCount() {
        // A fixed total, not an estimate from the loader.
        return 64;
    }

    @Override
    public List loadPage(int page) {
        this.status = this.searcher.fetchPage(this.query, page);
        return this.searcher.takeResults();
    }

    @Override
    public final int getStatus() {
        return this.status;
    }
}
