/*
 * Builds the DeviantArt RSS search URL from DeviantSearchParams and an offset. Terms are appended
 * to the q parameter as '+'-joined, URL-encoded parts, and the offset comes last.
 */
package com.dalsatro.jigsaroid.searchgallery.deviantart;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class DeviantUrlBuilder {

	private StringBuilder url;
	
	private DeviantUrlBuilder(String root) {
		url = new StringBuilder(root);
	}
	
	private void appendField(String field, String value) {
		if (!TextUtils.isEmpty(value)) {
			try {
				// "%3A" is an encoded colon, so author "abc" adds "+by%3Aabc". Empty values add
				// nothing.
				url.append("+"+field+"%3A"+URLEncoder.encode(value, "UTF-8"));
			} catch (UnsupportedEncodingException never) {}
		}
	}
	
	private DeviantUrlBuilder appendTerm(String value) {
		if (!TextUtils.isEmpty(value)) {
			try {
				url.append("+"+URLEncoder.encode(value, "UTF-8"));
			} catch (UnsupportedEncodingException never) {}
		}
		return this;
	}
	
	private DeviantUrlBuilder appendOffset(int offset) {
		url.append("&offset="+offset);
		return this;
	}
	
	@Override
	public final String toString() {
		return url.toString();
	}
	
	/**
	 * Example: author "abc", category "x", query "cats" and offset 24 give the root followed by
	 * "+by%3Aabc+in%3Ax+cats&offset=24".
	 */
	public static String build(DeviantSearchParams params, int offset) {
		DeviantUrlBuilder builder;
		
		if (params.popular) {
			builder = new DeviantUrlBuilder("http://backend.deviantart.com/rss.xml?type=deviation&q=boost%3Apopular");
			builder.appendOffset(offset);
			return builder.toString();
		}
		else {
			builder = new DeviantUrlBuilder("http://backend.deviantart.com/rss.xml?type=deviation&q=boost%3Apopular");
			builder.appendField("by", params.author);
			builder.appendField("in", params.category);
			builder.appendTerm(params.query);
			builder.appendOffset(offset);
			return builder.toString();
		}
	}
}
