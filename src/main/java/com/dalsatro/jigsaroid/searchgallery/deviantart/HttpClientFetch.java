/*
 * Fetcher for older SDKs. The request comes from HttpClientFetcher, and readBody streams the
 * response entity straight into DeviantSearch.parseItems instead of returning text.
 */
package com.dalsatro.jigsaroid.searchgallery.deviantart;

import com.dalsatro.jigsaroid.searchgallery.api.HttpClientFetcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;

public final class HttpClientFetch extends HttpClientFetcher
{
	public HttpClientFetch(DeviantSearch parser, String url) {
		super(parser, url);
		search = parser;
	}
	
	@Override
	public final String readBody() throws IOException {
		// response is set by the inherited request step, so requestStatus must run first.
		HttpEntity entity = response.getEntity();
		BufferedReader in = new BufferedReader(new InputStreamReader(entity.getContent()));
		int code = search.parseItems(in);
		in.close();
		// Returns the parse status code as text, which fetchPage converts back with
		// Integer.valueOf.
		return String.valueOf(code);
	}

	private DeviantSearch search;

	// DeviantSearch calls close on every path; it releases the connection and the stream.
	@Override
	public final void close() {
		client.getConnectionManager().shutdown();
	}
}
