package com.dalsatro.common;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

final class HttpClientFetcher extends ContentFetcher {
	private HttpResponse response;
	private HttpClient client;
	private HttpGet request;
	private HttpEntity entity;
	private WebBitmapLoader owner;

	HttpClientFetcher(WebBitmapLoader owner, String url) {
		super(owner);
		this.client = new DefaultHttpClient();
		this.owner = owner;
		request = new HttpGet(url);
	}

	@Override
	public final int sendRequest() throws IOException {
		request.setHeader("User-Agent", owner.userAgent);
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 5000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 5000);
		response = client.execute(request);
		return response.getStatusLine().getStatusCode();
	}

	@Override
	public final InputStream openStream() throws IOException {
		// Requires sendRequest to have run; response is unset before that.
		entity = response.getEntity();
		return entity.getContent();
	}

	@Override
	public final int getContentLength() {
		// HttpEntity reports a negative length when unknown; the cast keeps the sign.
		return (int) entity.getContentLength();
	}

	@Override
	public final void close() {
	}
}
