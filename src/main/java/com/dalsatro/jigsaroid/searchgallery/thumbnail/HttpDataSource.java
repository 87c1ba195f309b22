/*
 * Fetches a file over HTTP for the thumbnail loader. The constructor builds a GET request for the
 * given URI, and connect sets ten-second connection and read timeouts, runs the request and
 * returns the HTTP status code. openStream then exposes the response body, and getLength reports
 * its size. Calls must follow that order, because openStream reads the response stored by connect
 * and getLength reads the entity stored by openStream.
 */
package com.dalsatro.jigsaroid.searchgallery.thumbnail;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * ImageDownloader for a file contained on network, relying on a connection
 * through HTTP protocol.
 */
final class HttpDataSource extends StreamFetcher {
    /**
     * Each instance creates its own client, so timeouts set in connect affect only this source's
     * request.
     */
    private HttpClient client = new DefaultHttpClient();
    private HttpEntity entity;
    private ThumbnailLoader owner;
    private HttpGet request;
    private HttpResponse response;

    /**
     * Constructor for a new HttpDataSource.
     * 
     * @param uri
     *            path of the file to load.
     */
    HttpDataSource(final ThumbnailLoader owner, final String uri) {
        super(owner);
        this.owner = owner;
        request = new HttpGet(uri);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int connect() throws IOException {
        // Both limits are in milliseconds, so each wait is capped at ten seconds.
        final int CONNECTION_TIMEOUT = 10000;
        final int SOCKET_TIMEOUT = 10000;

        HttpConnectionParams.setConnectionTimeout(client.getParams(),
                CONNECTION_TIMEOUT);
        HttpConnectionParams
                .setSoTimeout(client.getParams(), SOCKET_TIMEOUT);
        response = client.execute(request);
        return response.getStatusLine().getStatusCode();

    }

    @Override
    public final InputStream openStream() throws IOException,
            IllegalStateException {
        // Kept in a field so that getLength can read the size of the same body whose stream is
        // returned here.
        entity = response.getEntity();
        return entity.getContent();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void disconnect() {
        return; // nothing to do
    }

    @Override
    public final int getLength() {
        // The entity reports a long, narrowed here to int; when the length is unknown, the
        // entity's negative value is passed through unchanged.
        return (int) entity.getContentLength();
    }

}
