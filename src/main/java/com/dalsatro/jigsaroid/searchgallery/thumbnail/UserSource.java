/*
 * Thumbnail source backed by a PicasaSearcher loader; setUserParams swaps in the query used by the
 * next loadPage.
 */
package com.dalsatro.jigsaroid.searchgallery.thumbnail;

import android.content.Context;

import com.dalsatro.jigsaroid.searchgallery.api.picasa.PicasaSearchParams;
import com.dalsatro.jigsaroid.searchgallery.api.picasa.PicasaSearcher;

import java.util.List;

public final class UserSource extends BaseSearchSource {

    public UserSource(Context context, PicasaSearchParams searchParams) {
        super(context);
        this.query = searchParams;
        this.searcher = new PicasaSearcher(context);
    }

    @Override
    public final long getTotalCount() {
        // The cast needs the query to stay PicasaSearchParams. Featured queries report the
        // loader's full estimate, and others are capped at 300, so an estimate of 1200 reports 300
        // unless the query is featured.
        long estimate = this.searcher.getEstimatedCount();
        if (estimate > 300L && !((PicasaSearchParams) this.query).featured) {
            estimate = 300L;
        }

        return estimate;
    }

    @Override
    public final List loadPage(int page) {
        this.status = this.searcher.fetchPage(this.query, page);
        return this.searcher.takeResults();
    }

    public final void setUserParams(PicasaSearchParams searchParams) {
        this.query = searchParams;
    }
}
