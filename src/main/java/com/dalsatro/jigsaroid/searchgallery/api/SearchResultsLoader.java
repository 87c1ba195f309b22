package com.dalsatro.jigsaroid.searchgallery.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.webkit.WebView;

import com.dalsatro.jigsaroid.searchgallery.model.SearchResult;
import com.dalsatro.jigsaroid.searchgallery.view.SearchSettings;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of using AJAX API from Google to get images.
 * Also contains the http client and parsers to help
 * abstract away the interface to the service
 */
public class SearchResultsLoader {
	
	private String safeSearch;
	private String imageSize;
	protected int settingsMode;

	// config
	public String userAgent;

	// last request
	/** offset last loaded by this object **/
	private int lastStart = -1;
	/** status code for last page loaded by this object **/
	private int lastStatus;
	/** total images found for the search **/
	protected long estimatedCount;
	/** results returned from the server **/
	protected JSONArray results;

	/**
	 * The user agent is read once from a WebView and sent with every request.
	 */
	public SearchResultsLoader(Context context) {
		// retrieve the default user agent string
		WebView wv = new WebView(context);
		userAgent = wv.getSettings().getUserAgentString();
		loadSettings(context);
	}

	/**
	 * Read the echo mode preference; when it is on, it only stays on while
	 * the active network is neither Wi-Fi nor WiMAX.
	 * 
	 * @param context
	 *            for connection manager and shared preferences
	 * @return true if echo mode is on and no Wi-Fi or WiMAX network is active
	 */
	protected static boolean isEchoModeOn(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("searchSetting",Context.MODE_PRIVATE);
		boolean isEchoMode = prefs.getBoolean("picasa_echomode", true);
		if (isEchoMode) {
			ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connManager.getActiveNetworkInfo();
			if (activeNetworkInfo != null) {
				int type = activeNetworkInfo.getType();
				isEchoMode = type != ConnectivityManager.TYPE_WIFI&& type != ConnectivityManager.TYPE_WIMAX;
			}
		}
		return isEchoMode;
	}

	/**
	 * Parses and then drops the stored results; a second call before another fetch returns an
	 * empty list.
	 */
	public ArrayList<SearchResult> takeResults() {
		ArrayList<SearchResult> parsedResults = parseResults(results);
		results = null;// clear this to save memory
		System.gc();// now
		return parsedResults;
	}

	/**
	 * Get the search results from the server using AJAX API.
	 * 
	 * @param query
	 * @param offset
	 * @return a result status code: 1 success, 3 server error, 4 timeout, 6 other failure
	 */
	public int fetchPage(final SearchQuery query, final int offset) {
		final String queryText = query.query;
		int status = 3;
		// Asking again for the last offset returns its cached status without a new request;
		// lastStart starts at -1, so the first call always fetches.
		if (lastStart == offset) {
			status = this.lastStatus;
		} else {
			this.lastStart = offset;
			ImageFetcher clientFetcher = null;
			try {
				final int SERVER_OK = 200;
				SearchUrlBuilder builder = new SearchUrlBuilder();
				builder.appendQuery(queryText);
				builder.appendStart(offset);
				if (safeSearch != null) {
					builder.appendSafe(safeSearch);
				} else {
					// With no stored preference, safe search defaults to "active".
					builder.appendSafe("active");
				}
				if (imageSize != null && imageSize.length() > 0) {
					builder.appendImageSize(imageSize);
				}
				String url = builder.toString();
				// older platforms use the Apache HttpClient, newer ones HttpURLConnection
				if (Build.VERSION.SDK_INT <= 8) {
					clientFetcher = new HttpClientFetcher(this, url);
				} else {
					clientFetcher = new UrlConnectionFetcher(this, url);
				}
				int code = clientFetcher.requestStatus(null);
				String httpStatus = "Http status:" + code;
				if (code == SERVER_OK) {
					// parse the results into a JSON object tree
					JSONObject json = new JSONObject(clientFetcher.readBody());
					int resCode = json.getInt("responseStatus");
					if (resCode == SERVER_OK) {
						status = 1;
						// grab important attributes; a failure here keeps the success status
						try {
							this.estimatedCount = json.getJSONObject("responseData")
									.getJSONObject("cursor").getInt(
											"estimatedResultCount");
							this.results = json.getJSONObject("responseData")
									.getJSONArray("results");
						} catch (JSONException e) {
							e.toString();
						} catch (SecurityException e) {
							e.toString();
						}
					} else {
						// A non-200 responseStatus leaves status at 3 and clears the results.
						String resText = "Ajax Search responce err status:"
								+ resCode;
						this.results = null;
						this.estimatedCount = 0;
					}
				} else {
					// HTTP errors
					status = 3;
				}
			} catch (SocketTimeoutException e) {
				status = 4;
				e.toString();
			} catch (MalformedURLException e) {
				status = 6;
				e.toString();
			} catch (IOException e) {
				status = 6;
				e.toString();
			} catch (JSONException e) {
				status = 6;
				e.toString();
			} catch (SecurityException e) {
				status = 6;
				e.toString();
			}
			this.lastStatus = status;
		}
		return status;
	}

	/**
	 * Convert json results into SearchResult objects
	 * 
	 * @param results
	 * @return the parsed results, empty if there are none
	 */
	protected ArrayList<SearchResult> parseResults(JSONArray results) {
		// An entry missing any of these fields is dropped entirely, never added half-filled.
		int count;
		ArrayList<SearchResult> output = new ArrayList<SearchResult>();
		if (results != null) {
			count = results.length();
			for (int i = 0; i < count; i++) {
				SearchResult entry = new SearchResult();
				try {
					JSONObject fields = results.getJSONObject(i);
					entry.imageUrl = fields.getString("url");
					entry.thumbnailUrl = fields.getString("tbUrl");
					entry.title = fields.getString("titleNoFormatting");
					entry.linkUrl = fields.getString("originalContextUrl");
					entry.imageHeight = fields.getInt("height");
					entry.imageWidth = fields.getInt("width");
					entry.displayUrl = fields.getString("visibleUrl");
					entry.content = fields.getString("contentNoFormatting");
					output.add(entry);
				} catch (JSONException e) {
					e.toString();
				}
			}
		}
		return output;
	}

	/**
	 * Load preferences that affect searching
	 * 
	 * @param context
	 */
	protected void loadSettings(Context context) {
		// Both strings are null when unset; fetchPage then uses its own defaults.
		SharedPreferences sp = context.getSharedPreferences("searchSetting",Context.MODE_PRIVATE);
		
		this.safeSearch = sp.getString("safeSearch", null);
		this.imageSize = sp.getString("size", null);
		this.settingsMode = SearchSettings.getItemCount(context);
	}

	/**
	 * 图片搜索的估计结果数量.
	 * 
	 * @return 返回图片搜索的估计结果数量.
	 */
	public final long getEstimatedCount() {
		return estimatedCount;
	}
}
