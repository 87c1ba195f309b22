/*
 * Runs a DeviantArt RSS search and parses the XML feed into DeviantItem objects. fetchPage builds
 * the URL and picks a fetcher by SDK level. That fetcher's readBody streams the response into
 * parseItems, which fills items and returns a status code as a string, and fetchPage converts it
 * back. Settings loaded in loadSettings decide mature filtering and which thumbnail size is kept.
 */
package com.dalsatro.jigsaroid.searchgallery.deviantart;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Xml;

import com.dalsatro.jigsaroid.searchgallery.api.ImageFetcher;
import com.dalsatro.jigsaroid.searchgallery.api.SearchQuery;
import com.dalsatro.jigsaroid.searchgallery.api.SearchResultsLoader;

import java.io.IOException;
import java.io.Reader;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class DeviantSearch extends SearchResultsLoader
{
	@Override
	protected final void loadSettings(Context context) {
		super.loadSettings(context);
		
		SharedPreferences settings = context.getSharedPreferences("searchSetting", Context.MODE_PRIVATE);
		hideMature = settings.getBoolean("deviant_hide_mature", true);
		thumbnailLowSize = settings.getBoolean("picasa_thumbnail_lowsize", false);

		// Echo mode overrides the stored preference.
		if (isEchoModeOn(context))
		{
			// Always try to download thumbnails in small size
			thumbnailLowSize = true;
		}
	}
	
	public DeviantSearch(Context context) {
		super(context);
	}
	
	@Override
	public final int fetchPage(SearchQuery params, int offset)
	{
		int code;
		
		// build query String
		estimatedCount = 0;
		items.clear();
		// Throws ClassCastException unless the caller passes DeviantSearchParams.
		this.params = (DeviantSearchParams) params;
		String url = DeviantUrlBuilder.build(this.params, offset);

		String msg = "Search url:"+url;
		
		ImageFetcher fetch = null;
		// SDK 8 and below use the HttpClient fetcher; newer versions use HttpURLConnection.
		if (Build.VERSION.SDK_INT <= 8){
			fetch = new HttpClientFetch(this, url);
		}
		else {
			fetch = new UrlConnectionFetch(this, url);
		}
		try
		{
			// send request and read response header
			int httpStatus = fetch.requestStatus(params);
			msg = "Http status:"+httpStatus;
			
			if (httpStatus == 200)
			{						
				String response = fetch.readBody();
				// readBody returns parseItems' code as text: 1 done, 5 XML error, 6 I/O error. A
				// non-numeric body would land in the NumberFormatException catch as 5.
				code = Integer.valueOf(response);
			}
			else  {
				code = 3; // unexpected http status
			}
		}
		catch (SocketTimeoutException timeOutError) { timeOutError.toString(); code = 4; }
		catch (ClientProtocolException httpError) { httpError.printStackTrace(); code = 6; }
		catch (IOException httpError) { httpError.printStackTrace(); code = 6; }
		catch (NumberFormatException formatError) { formatError.printStackTrace(); code = 5; }
		finally {
			// Runs on every path, including after an early return from parseItems that leaves the
			// stream partly unread.
			fetch.close();
		}
		
		return code;
	}
	
	@Override
	public final ArrayList takeResults() {
		return items;
	}
	
	/**
	 * A two-state pull parser. State 1 waits for an item start tag, and state 2 collects child
	 * elements into the shared XmlElement. Each child's end tag copies the last recorded name,
	 * attributes and text onto the current item. A NumberFormatException from a width attribute
	 * propagates to fetchPage, which maps it to code 5.
	 */
	int parseItems(Reader reader) {
		int state = 1;
		int result;
		final XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(reader);
			int event = parser.getEventType();
			DeviantItem item = null;
			XmlElement element = new XmlElement();
			while (event != XmlPullParser.END_DOCUMENT)
			{
				if (event == XmlPullParser.START_TAG)
				{
					String name = parser.getName();
					if (state == 1)
					{
						if (name.equalsIgnoreCase("item"))
						{
							item = new DeviantItem();
							state = 2;
						}
					}				
					else {
						element.name = name;
						element.attributes.clear();
						int attributeCount = parser.getAttributeCount();
						for (int i=0;i<attributeCount;i++) {
						     element.attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
						}
					}
				}
				else if (event == XmlPullParser.TEXT) {
					if (state != 1) {
						element.text = parser.getText();
					}
				}       
				else if (event == XmlPullParser.END_TAG)
				{
					if (parser.getName().equalsIgnoreCase("item"))
			        {	
						// Equivalent to "not mature or not hiding mature", so adult items are
						// dropped only when hideMature is set.
						boolean isSafeImage = !item.mature || (item.mature && !hideMature);
						
						if (isSafeImage) {
							items.add(item);
							// Parsing stops as soon as the list reaches settingsMode kept items,
							// ignoring the rest of the feed.
							if (items.size() >= settingsMode)
							{
								return 1;
							}
						}
						// After this reset the state-2 block below is skipped for the item's own
						// end tag.
						state = 1;
			 			item = null;
			 		}
					if (state == 2) {
						if (element.name.equals("title")) {
							item.title = element.text;
						} else if (element.name.equals("thumbnail")) {
							int width = Integer.valueOf((String) element.attributes.get("width"));
							// The first thumbnail is always taken. A later one replaces it when
							// (width < current) equals thumbnailLowSize. With widths 150 then 300,
							// low-size keeps 150 because 300<150 is false and differs from true,
							// and normal size takes 300.
							if (item.thumbnailUrl == null || (width < item.thumbnailWidth) == thumbnailLowSize) {
								item.thumbnailWidth = width;
								item.thumbnailUrl = (String) element.attributes.get("url");
							}
						} else if (element.name.equals("link")) {
							// The substring starts at the last '/', so a link ending in
							// "/art/foo-1" yields "/foo-1" with the slash included.
							item.fileName = element.text.substring(element.text.lastIndexOf('/')); // filename from link
							item.pageUrl = element.text;
						} else if (element.name.equals("content")) {
							String medium = (String) element.attributes.get("medium");
							if (medium != null && medium.equals("image"))
							{
								item.imageUrl = (String) element.attributes.get("url");
								// Parsed as double and floored, so "800.0" becomes 800.
								item.imageWidth = (int) Math.floor(Double.valueOf((String) element.attributes.get("width")));
								item.imageHeight = (int) Math.floor(Double.valueOf((String) element.attributes.get("height")));
							}
						} else if (element.name.equals("credit")) {
							if (element.text != null && element.text.startsWith("http://")) {
								item.authorIconUrl = element.text;
							} else {
								item.author = element.text;
								item.authorName = element.text;
							}
						} else if (element.name.equals("copyright")) {
							item.authorUrl = (String) element.attributes.get("url");
							item.copyright = element.text;
						} else if (element.name.equals("rating")) {
							if (element.text.equalsIgnoreCase("adult")) {
								item.mature = true;
							}
						} else if (element.name.equals("category")) {
							item.category = element.text;
						}
			 		}
				}

				event = parser.next();
			}
			result = 1;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			result = 5;
		} catch (IOException e) {
			e.printStackTrace();
			result = 6;
		}
		
		return result;
	}
	
	private ArrayList items = new ArrayList();
	private DeviantSearchParams params;
	private boolean thumbnailLowSize;
	private boolean hideMature;
}
