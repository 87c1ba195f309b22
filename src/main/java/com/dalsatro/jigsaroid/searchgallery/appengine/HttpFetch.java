/*
 * Sends one GET request to the service and reads the JSON reply for AppengineSearch. requestStatus
 * opens the connection and must run first. Then either readBody, which reads the whole body and
 * releases the connection, or close is called.
 */
package com.dalsatro.jigsaroid.searchgallery.appengine;

import com.dalsatro.jigsaroid.searchgallery.api.ImageFetcher;
import com.dalsatro.jigsaroid.searchgallery.api.SearchQuery;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

final class HttpFetch extends ImageFetcher
{
	private AppengineSearch owner;
	private HttpURLConnection connection;
	private String url;
	String protocolVersion;
	
	HttpFetch(AppengineSearch creator, String url) {
		super(creator);
		owner = creator;
		this.url = url;
	}

	@Override
	public final int requestStatus(SearchQuery params) throws IOException {
		String req = "custom request string:"+url;
		// US locale keeps day and month names in English, and UTC keeps the header independent of
		// the device time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestProperty("User-Agent", owner.userAgent);
		connection.setRequestProperty("Accept-Encoding", "identity");
		connection.setRequestProperty("Accept", "application/json");
		connection.setRequestProperty("Date", formatter.format(new Date()));
		connection.setRequestProperty("Protocol-Version", "1.0");
		// Connect and read timeouts are 6 seconds each. Expiry surfaces as SocketTimeoutException,
		// which fetchPage maps to code 4.
		connection.setConnectTimeout(6000);
		connection.setReadTimeout(6000);
		
		// getResponseCode is what actually sends the request and reads the status line.
		return connection.getResponseCode();
	}

	@Override
	public final String readBody() throws IOException {
		// Stored for fetchPage's protocol check, which runs after this call.
		protocolVersion = connection.getHeaderField("Protocol-Version");
		String protocol = "Protocol-Version:"+protocolVersion;
		
		BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
		
		try {
			// readLine drops line terminators, so the lines are joined with no separator. This is
			// harmless for JSON.
			while ((line = in.readLine()) != null) {
				body.append(line);
			}
		} finally {
			in.close();
			connection.disconnect();
		}
		
		return body.toString();
	}

	@Override
	public final void close() {
		// Depends on requestStatus having assigned connection first.
		connection.disconnect();
	}
}
