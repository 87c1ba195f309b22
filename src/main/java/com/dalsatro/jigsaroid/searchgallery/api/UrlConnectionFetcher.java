/*
 * Fetches a search response with HttpURLConnection. requestStatus must run first: it opens the
 * connection, sends the owner's user agent and returns the HTTP status. readBody then reads the
 * body from that same connection and disconnects. close only disconnects if a connection was
 * opened. The query argument is not used, because the URL is fixed in the constructor.
 */
package com.dalsatro.jigsaroid.searchgallery.api;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Implementation of using UrlConnection to fetch data.
 * This is used on devices above API level 8
 */
public class UrlConnectionFetcher extends ImageFetcher {
    private SearchResultsLoader owner;
    private String url;
    protected HttpURLConnection connection;

    public UrlConnectionFetcher(SearchResultsLoader owner, String url) {
        super(owner);
        this.owner = owner;
        this.url = url;
    }

    @Override
    public final int requestStatus(SearchQuery query) throws IOException {
        connection = (HttpURLConnection) (new URL(url)).openConnection();
        connection.setRequestProperty("User-Agent", owner.userAgent);
        // The connect timeout is 6000 ms.
        connection.setConnectTimeout(6000);
        return connection.getResponseCode();
    }

    @Override
    public String readBody() throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        // readLine strips line endings, so the lines are joined with no separator. Each call
        // appends to the shared body builder.
        while ((line = br.readLine()) != null) {
            body.append(line);
        }
        br.close();
        connection.disconnect();
        return body.toString();
    }

    @Override
    public void close() {
        if (connection != null) {
            connection.disconnect();
        }
    }

}
