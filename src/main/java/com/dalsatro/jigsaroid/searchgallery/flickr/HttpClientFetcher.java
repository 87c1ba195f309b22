/*
 * Fetches a search response for one URL through the Apache HttpClient API. requestStatus executes
 * the GET and keeps the response, and readBody reads that response's content, so readBody must
 * come after requestStatus. Each instance owns its own DefaultHttpClient, and close shuts that
 * client down.
 */
package com.dalsatro.jigsaroid.searchgallery.flickr;

import com.dalsatro.jigsaroid.searchgallery.api.ImageFetcher;
import com.dalsatro.jigsaroid.searchgallery.api.SearchQuery;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public final class HttpClientFetcher extends ImageFetcher {

    private FlickrImageSearcher searcher;
    private HttpClient client = new DefaultHttpClient();
    private HttpGet request;
    private HttpResponse response;

    HttpClientFetcher(FlickrImageSearcher searcher, String url) {
        super(searcher);
        this.searcher = searcher;
        request = new HttpGet(url);
    }

    @Override
    public final int requestStatus(SearchQuery query) throws ClientProtocolException, IOException {
        // The User-Agent comes from the owning searcher; connect and socket timeouts are both 6
        // seconds, and a read that passes the socket timeout throws SocketTimeoutException.
        request.setHeader("User-Agent", searcher.userAgent);
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 6000);
        HttpConnectionParams.setSoTimeout(client.getParams(), 6000);
        response = client.execute(request);
        return response.getStatusLine().getStatusCode();
    }

    @Override
    public final String readBody() throws IOException {
        // Fails if requestStatus has not run, since response is still null; lines are appended
        // without their line breaks, which JSON parsing does not need.
        HttpEntity entity = response.getEntity();
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                entity.getContent()));

        while ((line = reader.readLine()) != null) {
            body.append(line);
        }

        reader.close();
        return body.toString();
    }

    /**
     * Shuts down this fetch's client; fetchPage calls close in its finally block on every path.
     */
    @Override
    public final void close() {
        client.getConnectionManager().shutdown();
    }

}
