/*
 * Abstract HTTP download used by ThumbnailLoader, which calls connect, then openStream and
 * getLength, and finally disconnect, all on the same instance.
 */
package com.dalsatro.jigsaroid.searchgallery.thumbnail;

import java.io.IOException;
import java.io.InputStream;

abstract class StreamFetcher {

    private ThumbnailLoader loader;

    StreamFetcher(ThumbnailLoader loader) {
        this.loader = loader;
    }

    public abstract int connect() throws IOException;

    public abstract InputStream openStream() throws IOException;

    public abstract int getLength();

    public abstract void disconnect();

}
