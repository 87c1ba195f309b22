/*
 * Thumbnail source backed by a DeviantSearch loader, reporting a fixed total of 1024;
 * setGroupParams replaces the query used by the next loadPage.
 */
package com.dalsatro.jigsaroid.searchgallery.thumbnail;

import android.content.Context;

import com.dalsatro.jigsaroid.searchgallery.deviantart.DeviantSearch;
import com.dalsatro.jigsaroid.searchgallery.deviantart.DeviantSearchParams;

import java.util.List;

public final class GroupSource extends BaseSearchSource {

    public GroupSource(Context context, DeviantSearchParams searchParams) {
        // status is not set here, so getStatus returns 0 until the first loadPage.
        super(context);
        this.query = searchParams;
        searcher = new DeviantSearch(context);
    }

    @Override
    public final long getTotalCount() {
        return 1024L;
    }

    @Override
    public final List loadPage(int page) {
        status = searcher.fetchPage(query, page);
        return searcher.takeResults();
    }

    public final void setGroupParams(DeviantSearchParams searchParams) {
        query = searchParams;
    }

}
