/*
 * HttpURLConnection fetcher for newer SDKs. Its readBody hands the response stream to
 * DeviantSearch.parseItems and returns the resulting status code as text.
 */
package com.dalsatro.jigsaroid.searchgallery.deviantart;

import com.dalsatro.jigsaroid.searchgallery.api.UrlConnectionFetcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public final class UrlConnectionFetch extends UrlConnectionFetcher
{
	public UrlConnectionFetch(DeviantSearch parser, String url) {
		super(parser, url);
		search = parser;
	}
	
	@Override
	public final String readBody() throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
		int code = search.parseItems(in);
		in.close();
		connection.disconnect();
		return String.valueOf(code);
	}

	private DeviantSearch search;

	@Override
	public final void close() {
		// The null check covers a failure before the inherited request step assigned a connection.
		if (connection != null) {
			connection.disconnect();
		}
	}
}
