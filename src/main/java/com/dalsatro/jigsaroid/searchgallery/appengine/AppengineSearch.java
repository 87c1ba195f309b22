/*
 * Builds a signed search URL, fetches JSON from the gallery service and turns it into SearchResult
 * items. fetchPage performs the one network request for an offset below 10 and keeps the raw pages
 * in results. Later offsets reuse that stored array, selected through pageGroup. takeResults then
 * converts the stored pages, starting at page pageGroup, into a list. fetchPage must therefore run
 * before takeResults for the same offset.
 */
package com.dalsatro.jigsaroid.searchgallery.appengine;

import android.content.Context;

import com.dalsatro.jigsaroid.searchgallery.api.SearchQuery;
import com.dalsatro.jigsaroid.searchgallery.api.SearchResultsLoader;
import com.dalsatro.jigsaroid.searchgallery.model.SearchResult;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppengineSearch extends SearchResultsLoader {
	@Override
	protected final void loadSettings(Context context) {
		super.loadSettings(context);
	}

	public AppengineSearch(Context context) {
		super(context);
	}
	
	@Override
	public final int fetchPage(SearchQuery params, int offset)
	{
		// Ten results map to one page group, so offsets 0 to 9 give group 0 and offset 25 gives
		// group 2. A group above 0 reports success without a request, and takeResults then reads
		// the pages already stored, starting at that group index.
		pageGroup = offset/10;
		if (pageGroup > 0) {
			return 1;
		}
		int code = 1;
		try
		{
			QueryUrlBuilder urlBuilder = new QueryUrlBuilder(userAgent);
			urlBuilder.setQuery(params.query);

			String url = urlBuilder.toString();
			String msg = "Search url:"+url;
			
			HttpFetch fetch = new HttpFetch(this, url);
			
			// send request and read response header
			int httpStatus = fetch.requestStatus(params);
			
			msg = "Http status:"+httpStatus;
			
			// The count and the previous results are cleared only after a status has been
			// received, so an exception thrown by requestStatus leaves the earlier results in
			// place.
			estimatedCount = 0;
			results = null;
			
			if (httpStatus == 200)
			{						
				String response = fetch.readBody();
				msg = "responce:"+response;
				
				// The body is only parsed when the response carries a Protocol-Version header
				// equal to "1.0". readBody captures that header, so it must run before this check.
				if (fetch.protocolVersion != null && fetch.protocolVersion.equals("1.0"))
				{
					if (response != null && response.length() > 0)
					{
						JSONObject jsonObject = new JSONObject(response);
						JSONArray jsonPages = jsonObject.getJSONArray("pages");
						// results holds one JSONArray per non-null page that has an "items" key,
						// in page order. Pages without items are left out, which shifts the
						// indexes later used by parseResults.
						results = new JSONArray();

						// get items in all pages
						int pageCount = jsonPages.length();
						for (int pageNumber=0; pageNumber<pageCount; pageNumber++)
						{
							if (!jsonPages.isNull(pageNumber))
							{
								jsonObject = jsonPages.getJSONObject(pageNumber);
								if (jsonObject.has("items"))
								{
									JSONArray items = jsonObject.getJSONArray("items");
									// The count is the exact number of items received, summed over
									// all pages.
									estimatedCount += items.length();
									results.put(items); // page
								}
							}
						}
					}
					else code = 10; // no image found
				}
				else code = 5; // unexpected protocol version
			}
			else
			{
				// readBody, which disconnects on its own, is not reached on this path, so the
				// connection is released here.
				fetch.close();
				code = 9;
			}
		}
		catch (MalformedURLException urlError) { urlError.printStackTrace(); code = 6; }
		catch (SocketException netError) { netError.printStackTrace(); code = 9; }
		catch (SocketTimeoutException timeOutError) { timeOutError.printStackTrace(); code = 4; }
		catch (IOException netError){ netError.printStackTrace(); code = 6; }
		catch (JSONException jsonError) { jsonError.printStackTrace(); code = 5; }
		catch (IllegalArgumentException argError) { argError.printStackTrace(); code = 6; }
		
		// Codes: 1 success, 4 timeout, 5 bad protocol version or JSON, 6 URL or I/O or argument
		// error, 9 non-200 status or socket error, 10 empty body. The socket catches must come
		// before IOException because both are its subclasses.
		return code;
	}
	
	@Override
	public final ArrayList takeResults() {
		// Parses the array stored by the last fetchPage. When that call failed before any results
		// were set, this returns an empty list.
		return parseResults(results);
	}
	
	@Override
	public final ArrayList parseResults(JSONArray results) {
		ArrayList loadedItems = new ArrayList();
		if (results != null)
		{
			int pageCount = results.length();
			// Starting at pageGroup skips the pages already shown for earlier offsets. With
			// pageGroup 2 and 5 stored pages, pages 2, 3 and 4 are returned.
			for (int page=pageGroup; page<pageCount; page++)
			{
				// A page entry that is not an array of objects is skipped as a whole, and the
				// remaining pages are still read.
				try {
					JSONArray items = results.getJSONArray(page);
					int itemCount = items.length();
					for (int i=0; i<itemCount; i++)
					{
						// An item that lacks a field is skipped; the rest of its page is kept.
						try {
							SearchResult item = new SearchResult();
							JSONObject json = items.getJSONObject(i);
							JSONObject imageObj = json.getJSONObject("image");
						
							item.imageUrl = json.getString("link"); // The full image URL of the picture.
							item.title = json.getString("title");
							item.displayUrl = json.getString("displayLink");
							item.content = json.getString("snippet");
						
							item.linkUrl = imageObj.getString("contextLink"); // page url of the picture.
							item.thumbnailUrl = imageObj.getString("thumbnailLink");
							item.imageHeight = imageObj.getInt("height");
							item.imageWidth = imageObj.getInt("width");
						
							loadedItems.add(item);
						}
						catch (JSONException ex) {
							ex.printStackTrace();
						}
					}
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		
		return loadedItems;
	}
	
	private int pageGroup;
}
