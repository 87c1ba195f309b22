package com.dalsatro.common;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Set;

final class UrlConnectionFetcher extends ContentFetcher {
	private HttpURLConnection connection;
	private WebBitmapLoader owner;
	private String url;

	UrlConnectionFetcher(WebBitmapLoader owner, String url) {
		super(owner);
		this.owner = owner;
		this.url = url;
	}

	@Override
	public final int sendRequest() throws IOException {
		// Stays 500 if a NullPointerException is caught before a response code arrives.
		int status = 500;
		try {
			connection = (HttpURLConnection) (new URL(url)).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			connection.setRequestProperty("User-Agent", owner.userAgent);
			// Identity encoding keeps Content-Length equal to the number of bytes read, which the
			// download loop compares against.
			connection.setRequestProperty("Accept-Encoding","identity");
			status = connection.getResponseCode();
			Map headers = connection.getHeaderFields();
			for (String key : (Set<String>) headers.keySet()) {
				String v = "header:" + key + " value:" + headers.get(key);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return status;
	}

	@Override
	public final InputStream openStream() throws IOException {
		// Requires sendRequest to have opened the connection.
		return connection.getInputStream();
	}

	@Override
	public final int getContentLength() {
		return connection.getContentLength();
	}

	@Override
	public final void close() {
		connection.disconnect();
	}
}
