/*
 * Fetches one Picasa feed URL with Apache HttpClient. The constructor prepares a GET request on a
 * new DefaultHttpClient. requestStatus adds the headers and 6000 ms timeouts, executes the request
 * and keeps the response. readBody reads that response's entity, and close shuts down the client's
 * connection manager, so the fetcher cannot be used after close.
 */
package com.dalsatro.jigsaroid.searchgallery.api.picasa;

import com.dalsatro.jigsaroid.searchgallery.api.ImageFetcher;
import com.dalsatro.jigsaroid.searchgallery.api.SearchQuery;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * HttpClient-based fetcher for Picasa queries
 */
public final class LegacyHttpFetcher extends ImageFetcher {
	private HttpClient httpClient;
    private HttpGet request;
    /**
     * Set only by requestStatus, so readBody must come after it.
     */
    private HttpResponse response;
    private PicasaSearcher searcher;

    LegacyHttpFetcher(PicasaSearcher searcher, String url) {
		super(searcher);
        this.httpClient = new DefaultHttpClient();
        this.searcher = searcher;
		this.request = new HttpGet(url);
	}

	@Override
	/**
	 * Makes the request and returns the HTTP status code.
	 */
	public final int requestStatus(SearchQuery searchQuery) throws IOException {
        // The query must be a PicasaSearchParams, or the cast throws ClassCastException.
        PicasaSearchParams params = (PicasaSearchParams)searchQuery;
		// Make the request.

        request.setHeader("User-Agent", searcher.userAgent);
        request.addHeader("GData-Version", "2");
        // Without a token the request goes out unauthenticated; with one, the token is sent in the
        // GoogleLogin auth scheme.
        if (params.accessToken != null)
        {
           request.addHeader("Authorization", String.format("GoogleLogin auth=%s", params.accessToken));
        }

		// The timeouts are set on the client params before execute; the connection timeout limits
		// connecting and the socket timeout limits each wait for data.
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),6000);
		HttpConnectionParams.setSoTimeout(httpClient.getParams(),6000);


			// Blocks until the status line and headers arrive; the body is left unread for
			// readBody.
			response = httpClient.execute(request);
        return response.getStatusLine().getStatusCode();
    }

    @Override
    public final String readBody() throws IOException {
        // Unlike HttpsFetcher, reading the body does not release the connection; only close does.
        HttpEntity entity = response.getEntity();
        BufferedReader reader =
                new BufferedReader(new InputStreamReader(entity.getContent()));
        while ((line = reader.readLine()) != null) {
            body.append(line);
        }
        reader.close();
        return body.toString();
    }

    @Override
    public final void close() {
        // Releases the unread response and the connection.
        httpClient.getConnectionManager().shutdown();
    }
}
