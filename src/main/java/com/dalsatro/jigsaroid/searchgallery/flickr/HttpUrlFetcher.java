/*
 * Fetches a search response through HttpURLConnection. requestStatus opens the connection and
 * returns its status code, readBody reads the body and then disconnects, and close disconnects
 * again if a connection was ever opened.
 */
package com.dalsatro.jigsaroid.searchgallery.flickr;

import com.dalsatro.jigsaroid.searchgallery.api.ImageFetcher;
import com.dalsatro.jigsaroid.searchgallery.api.SearchQuery;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

final class HttpUrlFetcher extends ImageFetcher {

    private HttpURLConnection connection;
    private FlickrImageSearcher searcher;
    private String url;

    /**
     * Only stores the URL; no connection is made until requestStatus.
     */
    HttpUrlFetcher(FlickrImageSearcher searcher, String url) {
        super(searcher);
        this.searcher = searcher;
        this.url = url;
    }

    @Override
    public final int requestStatus(SearchQuery query) throws IOException {
        // A malformed URL throws MalformedURLException, an IOException, before connection is set,
        // so close later finds it null.
        URL url = new URL(this.url);
        this.connection = (HttpURLConnection) url.openConnection();
        this.connection.setRequestProperty("User-Agent", this.searcher.userAgent);
        // Connect and read timeouts are 6 seconds each; passing either throws
        // SocketTimeoutException, which fetchPage maps to 4.
        this.connection.setConnectTimeout(6000);
        this.connection.setReadTimeout(6000);
        return this.connection.getResponseCode();
    }

    @Override
    public final String readBody() throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(this.connection.getInputStream()));

        // Lines are concatenated without their line breaks.
        while ((line = reader.readLine()) != null) {
            body.append(line);
        }

        reader.close();
        this.connection.disconnect();
        return body.toString();
    }

    @Override
    public final void close() {
        if (this.connection != null) {
            this.connection.disconnect();
        }

    }

}
