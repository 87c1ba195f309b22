package com.dalsatro.jigsaroid.searchgallery.api;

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
 * Implementation of using the Apache HTTPClient to fetch data.
 * Used on devices up to API level 8.
 */
public class HttpClientFetcher extends ImageFetcher {
    private SearchResultsLoader owner;
    protected HttpClient client;
    protected HttpGet request;
    /** The response of requestStatus, which readBody reads. */
    protected HttpResponse response;

    public HttpClientFetcher(SearchResultsLoader owner, String url) {
        super(owner);
        // keep the owner for its user agent string
        this.owner = owner;
        client = new DefaultHttpClient();
        request = new HttpGet(url);
    }

    @Override
    public final int requestStatus(SearchQuery query) throws IOException {
        // Timeouts of 6000 ms for both connecting and reading must be set before execute to apply.
        request.setHeader("User-Agent", owner.userAgent);
        // 设置连接超时和 Socket 超时
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 6000);
        HttpConnectionParams.setSoTimeout(client.getParams(), 6000);
        // make request
        response = client.execute(request);
        return response.getStatusLine().getStatusCode();
    }

    @Override
    public String readBody() throws IOException {
        HttpEntity entity = response.getEntity();
        BufferedReader stream = new BufferedReader(new InputStreamReader(entity.getContent()));
        // readLine strips line terminators, so the returned body has the lines joined with no
        // separators.
        try {
            while ((line = stream.readLine()) != null) {
                body.append(line);
            }
        } finally {
            stream.close();
        }
        return body.toString();
    }

    @Override
    public void close() {
    }
}
