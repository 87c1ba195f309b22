/*
 * Search options read by DeviantUrlBuilder, in addition to the base query.
 */
package com.dalsatro.jigsaroid.searchgallery.deviantart;

import com.dalsatro.jigsaroid.searchgallery.api.SearchQuery;

public final class DeviantSearchParams extends SearchQuery {
	/**
	 * When set, the author, category and query text are left out of the URL.
	 */
	public boolean popular;
	public String category;
	public String author;
}
