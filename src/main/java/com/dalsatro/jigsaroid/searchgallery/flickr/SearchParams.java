/*
 * Search query for Flickr, with a flag that switches to the interestingness list and fields that
 * add tag and user id filters.
 */
package com.dalsatro.jigsaroid.searchgallery.flickr;

import com.dalsatro.jigsaroid.searchgallery.api.SearchQuery;

public final class SearchParams extends SearchQuery {

    public boolean interestingOnly;
    public String tags;
    public String userId;

}
