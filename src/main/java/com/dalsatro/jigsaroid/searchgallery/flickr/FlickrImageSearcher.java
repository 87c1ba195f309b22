/*
 * Loads one page of photo search results from the Flickr REST API and turns the JSON into
 * SearchResult objects. fetchPage builds the URL with FlickrUrlBuilder and picks an HTTP fetcher
 * by API level. It reads the body and stores the photo array and total count in the inherited
 * results and estimatedCount fields, and parseResults later converts that array. parseResults
 * depends on loadSettings having filled sizeOptions and urlKeys, the ordered key lists that decide
 * which image and thumbnail URLs each result gets. fetchPage reports its outcome as a number: 1,
 * 3, 4, 5 or 6.
 */
package com.dalsatro.jigsaroid.searchgallery.flickr;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.dalsatro.jigsaroid.searchgallery.api.ImageFetcher;
import com.dalsatro.jigsaroid.searchgallery.api.SearchQuery;
import com.dalsatro.jigsaroid.searchgallery.api.SearchResultsLoader;
import com.dalsatro.jigsaroid.searchgallery.model.SearchResult;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FlickrImageSearcher extends SearchResultsLoader {

    /**
     * Candidates for the full image, largest first; loadSettings builds the list and parseResults
     * reads it.
     */
    private ArrayList sizeOptions;
    /**
     * JSON keys tried in order for the thumbnail URL; loadSettings sets them.
     */
    private String[] urlKeys;
    /**
     * The query of the latest fetchPage call, held as SearchParams.
     */
    private SearchParams params;

    public FlickrImageSearcher(Context appContext) {
        super(appContext);
    }

    @Override
    public final int fetchPage(SearchQuery searchQuery, int offset) {
        // Clears the previous page first, so a failed request leaves no stale results or count
        // behind.
        this.estimatedCount = 0L;
        this.results = null;
        // Callers must pass SearchParams here, or the cast throws ClassCastException before any
        // request is made.
        this.params = (SearchParams) searchQuery;
        // settingsMode is sent as the page size, and loadSettings caps it at 30; offset becomes
        // the start used to work out the page number.
        String url =
                FlickrUrlBuilder.buildSearchUrl(this.params, offset, settingsMode);
        String urlMsg = "Search url:" + url;
        ImageFetcher imageFetcher;
        // API level 8 or lower uses the Apache HttpClient fetcher and newer levels use
        // HttpURLConnection; the finally block closes either one.
        if (Build.VERSION.SDK_INT <= 8) {
            imageFetcher = new HttpClientFetcher(this, url);
        } else {
            imageFetcher = new HttpUrlFetcher(this, url);
        }

        // 6 is returned for any failure that never changes result, such as a protocol or I/O error
        // before a status arrives.
        int result = 6;

        try {
            // requestStatus must run before readBody, because readBody reads the response that
            // requestStatus opened.
            int status = imageFetcher.requestStatus(searchQuery);
            String statusMsg = "Http status:" + status;
            if (status == 200) {
                String body = imageFetcher.readBody();
                int bodyLength = body.length();
                // Drop the callback wrapper around the JSON response.
                JSONObject resp = new JSONObject(body.substring(14, bodyLength - 1));
                resp.toString();
                if (resp.getString("stat").equals("ok")) {
                    result = 1;
                    JSONObject photos = resp.getJSONObject("photos");
                    this.results = photos.getJSONArray("photo");
                    // "total" arrives as a string; a non-numeric value throws
                    // NumberFormatException, and fetchPage then returns 5.
                    this.estimatedCount = Integer.valueOf(photos.getString("total"));
                } else {
                    String code = resp.getString("code");
                    String message = resp.getString("message");
                    // API error code "2" still yields 1 and leaves results null; any other code
                    // yields 3.
                    result = code.equals("2") ? 1 : 3;
                    String errMsg = "Responce err status. code:" + code + " msg:" + message;
                }
            } else {
                // A non-200 HTTP status yields 3 and the body is never read.
                result = 3;
            }
        } catch (SocketTimeoutException e) {
            e.toString();
            // A timeout returns 4 at once; the finally block still closes the fetcher.
            return 4;
        } catch (ClientProtocolException cex) {
            cex.printStackTrace();
            // Protocol and I/O failures return whatever result held when they were thrown,
            // normally 6.
            return result;
        } catch (IOException ioex) {
            ioex.printStackTrace();
            return result;
        } catch (JSONException jex) {
            jex.printStackTrace();
            // Unparseable JSON or a missing key returns 5, even after result was already set to 1.
            return 5;
        } catch (NumberFormatException nfex) {
            nfex.printStackTrace();
            return 5;
        } finally {
            imageFetcher.close();
        }

        return result;
    }

    @Override
    protected final ArrayList parseResults(JSONArray jResults) {
        ArrayList srList = new ArrayList();
        if (jResults != null) {
            int count = jResults.length();

            for (int i = 0; i < count; ++i) {
                SearchResult sr = new SearchResult();

                try {
                    JSONObject photo = jResults.getJSONObject(i);
                    sr.author = photo.getString("owner");
                    sr.authorName = photo.getString("ownername");
                    sr.authorUrl = String.format(
                            "https://www.flickr.com/people/%s/", new Object[]
                                    {sr.author});
                    // With iconfarm above 0, the icon URL is built from the farm number, the icon
                    // server and the owner id; otherwise a fixed default icon URL is used.
                    int iconFarm = photo.getInt("iconfarm");
                    String urlFormat;
                    if (iconFarm > 0) {
                        urlFormat =
                                "http://farm%d.staticflickr.com/%s/buddyicons/%s.jpg";
                        sr.authorIconUrl = String.format(urlFormat, new Object[]
                                {iconFarm, photo.get("iconserver"), sr.author});
                    } else {
                        sr.authorIconUrl =
                                "http://www.flickr.com/images/buddyicon.gif";
                    }

                    sr.id = photo.getString("id");
                    urlFormat =
                            "http://m.flickr.com/#/photos/%s/%s/";
                    sr.pageUrl = String.format(urlFormat, new Object[]
                            {sr.author, sr.id});
                    // Take the first size option the photo provides.
                    SizeOption sizeOption = null;
                    // sizeOptions is largest first, so the largest size the photo carries wins;
                    // with maxSize 800 the order is url_c, url_z, url_n, url_m.
                    Iterator iterator = this.sizeOptions.iterator();

                    while (iterator.hasNext()) {
                        SizeOption option = (SizeOption) iterator.next();
                        if (!photo.isNull(option.urlKey)) {
                            sizeOption = option;
                            break;
                        }
                    }

                    // A photo that has none of the size keys is dropped.
                    if (sizeOption != null) {
                        sr.imageUrl = photo.getString(sizeOption.urlKey);
                        sr.imageHeight =
                                Integer.valueOf(photo.getString(sizeOption.heightKey));
                        sr.imageWidth =
                                Integer.valueOf(photo.getString(sizeOption.widthKey));
                        sr.title = photo.getString("title");
                        String thumbKey = null;

                        for (String key : this.urlKeys) {
                            if (!photo.isNull(key)) {
                                thumbKey = key;
                                break;
                            }
                        }

                        // A result without a thumbnail URL is dropped, even though its image
                        // fields are already filled.
                        if (thumbKey != null) {
                            sr.thumbnailUrl = photo.getString(thumbKey);
                            srList.add(sr);
                        }
                    }
                } catch (Exception ex) {
                    Log.e("FlickrImageSearcher", ex.toString());
                }
            }
        }

        return srList;
    }

    @Override
    protected final void loadSettings(Context context) {
        super.loadSettings(context);
        SharedPreferences settings =
                context.getSharedPreferences("searchSetting",
                        Context.MODE_PRIVATE);
        // settingsMode is the per-page count sent in the search URL; values above 30 are cut to
        // 30.
        if (this.settingsMode > 30) {
            this.settingsMode = 30;
        }

        // The size preference is stored as a string; the default "1024" keeps every size option.
        int maxSize = Integer.valueOf(
                settings.getString("picasa_size_pref", "1024"));
        boolean lowLimit =
                settings.getBoolean("picasa_thumbnail_lowsize", false);
        // Echo mode overrides both preferences: sizes stop at url_z and thumbnails come from url_t
        // only.
        if (this.isEchoModeOn(context)) {
            maxSize = 640;
            lowLimit = true;
        }

        // Larger sizes are inserted at the front so they are tried first.
        this.sizeOptions = new ArrayList();
        this.sizeOptions.add(0, new SizeOption(this, "url_m",
                "width_m", "height_m"));
        this.sizeOptions.add(0, new SizeOption(this, "url_n",
                "width_n", "height_n"));
        // Example: with maxSize 800 the list starts as url_m, then url_n, url_z and url_c are each
        // pushed to the front, giving url_c, url_z, url_n, url_m. url_m and url_n are added
        // whatever the size.
        if (maxSize >= 640) {
            this.sizeOptions.add(0, new SizeOption(this, "url_z",
                    "width_z", "height_z"));
        }

        if (maxSize >= 800) {
            this.sizeOptions.add(0, new SizeOption(this, "url_c",
                    "width_c", "height_c"));
        }

        if (maxSize >= 1024) {
            this.sizeOptions.add(0, new SizeOption(this, "url_l",
                    "width_l", "height_l"));
        }

        // With lowLimit, only url_t serves thumbnails; otherwise url_m is tried first and url_t is
        // the fallback.
        if (lowLimit) {
            this.urlKeys = new String[]{"url_t"};
        } else {
            this.urlKeys = new String[]{"url_m", "url_t"};
        }

    }
}
