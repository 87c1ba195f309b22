/*
 * Assembles the gallery search URL and appends a nonce plus a SHA-256 value computed from that
 * nonce, the app package name and the caller's token. setQuery adds the encoded query text, then
 * toString creates the nonce, hashes it and appends both parameters. Each toString call draws a
 * new nonce and appends the parameters again, so it should be called once per builder.
 */
package com.dalsatro.jigsaroid.searchgallery.appengine;

import android.text.TextUtils;

import com.dalsatro.jigsaroid.AppInstance;
import com.dalsatro.jigsaroid.bill.Hex;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public final class QueryUrlBuilder {
	
	private StringBuilder urlBuilder;
	private String digestSource;
	private String token;
	
	private static final String[] SUFFIXES = new String[] { "SALT_PLACEHOLDER_1", "SALT_PLACEHOLDER_2", "SALT_PLACEHOLDER_3" };
	
	private static final SecureRandom NONCE_SOURCE = new SecureRandom();
	
	/**
	 * AppengineSearch passes its userAgent here as the token.
	 */
	public QueryUrlBuilder(String authToken) {
		urlBuilder = new StringBuilder("http://gallery.example/search?");
		token = authToken;
	}
	
	private QueryUrlBuilder appendParam(String key, String value) {
		// Values are appended without encoding; num holds only digits and ids a value returned by
		// Hex.encode.
		urlBuilder.append("&" + key + "=" + value);
		return this;
	}
	
	public static String getQueryListUrl() {
		return "http://gallery.example/query_list";
	}
	
	// Builds the value sent as the "ids" parameter from the nonce and the token.
	private String hashParams(String random) {
		String digest = null;
		MessageDigest digestFunction;
		try {
			digestFunction = MessageDigest.getInstance("SHA-256");
			// The hashed string is a fixed prefix followed by package name, nonce and token, with
			// SUFFIXES[0] appended on the next line.
			String data = String.format("20131015%s%s%s",
							AppInstance.getInstance().getApplicationContext().getPackageName(),
							random, token);
			
			data =  data + SUFFIXES[0];
			digestSource = new String(data) + SUFFIXES[2];
			
			// getBytes uses the platform default charset, so non-ASCII tokens hash according to
			// that charset.
			byte[] buf = data.getBytes();
			digestFunction.update(buf);
			digest = Hex.encode(digestFunction.digest());
			data = data + SUFFIXES[1];
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		// Null when SHA-256 is unavailable, which string concatenation in appendParam then renders
		// as "null".
		return digest;
	}
	
	public final QueryUrlBuilder setQuery(String query) {
		if (!TextUtils.isEmpty(query)) {
			try {
				// Null or empty queries add nothing. URLEncoder turns spaces into '+'.
				urlBuilder.append("&q="+URLEncoder.encode(query, "UTF-8"));
			} catch (UnsupportedEncodingException never) {}
		}
		return this;
	}
	
	@Override
	public final String toString() {
		// Removing the dot turns a value such as 0.4821 into "04821", a digit string safe to place
		// in the URL unencoded.
		String rand = String.valueOf(NONCE_SOURCE.nextDouble()).replace(".", "");
		String digest = hashParams(rand);
		digestSource.getBytes();
		
		appendParam("num", rand);
		appendParam("ids", digest);
		
		return urlBuilder.toString();
	}
}
