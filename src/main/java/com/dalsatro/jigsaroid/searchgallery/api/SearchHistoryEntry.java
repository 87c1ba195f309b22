package com.dalsatro.jigsaroid.searchgallery.api;

/**
 * A single entry in a search history
 */
public final class SearchHistoryEntry {
    /**
     * loadEntries fills only query and url.
     */
    public String query;
    public String url;
    public String source;
    public String title;
}
