package com.dalsatro.jigsaroid.searchgallery.api;

/**
 * A query to be used by a SearchResultsLoader implementation.
 * This is a placeholder object for the key parameters of a query.
 */
public class SearchQuery {
    /**
     * The search text
     */
    public String query;
}
