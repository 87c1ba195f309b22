package com.dalsatro.common;

import java.io.IOException;
import java.io.InputStream;

/**
 * One HTTP GET. Call sendRequest first; then openStream,
 * getContentLength and close.
 */
abstract class ContentFetcher {
	private WebBitmapLoader owner;
	ContentFetcher(WebBitmapLoader owner) {
		this.owner = owner;
	}
	public abstract int sendRequest() throws IOException;
	public abstract InputStream openStream() throws IOException;
	public abstract int getContentLength();
	public abstract void close();
}
