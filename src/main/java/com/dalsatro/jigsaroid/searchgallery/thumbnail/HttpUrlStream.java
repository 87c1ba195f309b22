/*
 * StreamFetcher over HttpURLConnection with 10-second connect and read timeouts. connect must run
 * first, because openStream, getLength and disconnect all use the connection it opens.
 */
package com.dalsatro.jigsaroid.searchgallery.thumbnail;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class HttpUrlStream extends StreamFetcher {

    private HttpURLConnection connection;
    private ThumbnailLoader loader;
    private String url;

    HttpUrlStream(ThumbnailLoader loader, String url) {
        super(loader);
        this.loader = loader;
        this.url = url;
    }

    @Override
    public final int connect() throws IOException {
        URL url = new URL(this.url);
        this.connection = (HttpURLConnection) url.openConnection();
        this.connection.setConnectTimeout(10000);
        this.connection.setReadTimeout(10000);
        return this.connection.getResponseCode();
    }

    @Override
    public final InputStream openStream() throws IOException {
        return this.connection.getInputStream();
    }

    @Override
    public final int getLength() {
        // Returns -1 when the server sends no length, which makes ThumbnailLoader skip decoding.
        return this.connection.getContentLength();
    }

    @Override
    public final void disconnect() {
        this.connection.disconnect();
    }

}
