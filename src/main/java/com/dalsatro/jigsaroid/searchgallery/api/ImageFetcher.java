package com.dalsatro.jigsaroid.searchgallery.api;

import java.io.IOException;

/**
 * Base for one HTTP request: call requestStatus first, then readBody.
 */
public abstract class ImageFetcher {
    private SearchResultsLoader owner;
    /**
     * body is never reset, so a second readBody on the same instance appends to the first.
     */
    protected StringBuilder body;
    protected String line;

    protected ImageFetcher(SearchResultsLoader owner) {
        this.owner = owner;
        this.body = new StringBuilder();
    }

    /**
     * Query http status for a given search request(without reading results yet)
     *
     * @return the HTTP status code returned by the server
     * @throws IOException
     */
    abstract
    public int requestStatus(SearchQuery query) throws IOException;

    /**
     * Use after requestStatus to read the response to a query
     *
     * @return the response body from the server
     * @throws IOException
     * @see requestStatus
     */
    abstract
    public String readBody() throws IOException;

    /**
     * Close the connection, if any
     */
    abstract
    public void close();
}
