package com.dalsatro.common;

import java.io.IOException;
import java.io.InputStream;

/**
 * One HTTP GET. Call getStatusCode2 first, since it sends the request; then openStream,
 * getContentLength and close.
 */
abstract class ContentFetcher {
	private WebBitmapLoader owner;
	ContentFetcher(WebBitmapLoader owner) {
		this.owner = owner;
	}
	public abstract int getStatusCode2() throws IOException;
	public abstract InputStream openStream() throws IOException;
	public abstract int getContentLength();
	public abstract void close();
}
