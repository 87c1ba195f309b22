/*
 * Loads Picasa photo results one page at a time. fetchPage builds the feed URL from the
 * PicasaSearchParams and from settings read by loadSettings, picks a fetcher by platform version,
 * and on HTTP 200 stores the feed's entry array and estimated count in inherited fields.
 * parseResults then turns that array into SearchResult objects. For a user search, fetchPage also
 * keeps the feed-level author in a field that parseResults copies into every entry. parseResults
 * therefore depends on the params and author left by the latest fetchPage call.
 */
package com.dalsatro.jigsaroid.searchgallery.api.picasa;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.dalsatro.jigsaroid.R;
import com.dalsatro.jigsaroid.searchgallery.api.ImageFetcher;
import com.dalsatro.jigsaroid.searchgallery.api.SearchHistoryEntry;
import com.dalsatro.jigsaroid.searchgallery.api.SearchQuery;
import com.dalsatro.jigsaroid.searchgallery.api.SearchResultsLoader;
import com.dalsatro.jigsaroid.searchgallery.model.SearchResult;
import com.dalsatro.jigsaroid.searchgallery.view.SearchSettings;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import javax.net.ssl.SSLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PicasaSearcher extends SearchResultsLoader {
    private Context context;

    /**
     * Replaced by each fetchPage call and read by parseResults to decide where author data comes
     * from.
     */
    private PicasaSearchParams params;
    /**
     * Filled only for user searches. url holds the author name, title holds the author URI and
     * source holds the avatar; parseResults reads them back in the same mapping.
     */
    private SearchHistoryEntry author;

    private boolean searching = false;
    private String imageSize;
    /**
     * Page size loaded by loadSettings; zero or less leaves max-results out of the URL.
     */
    private int maxResults;
    private boolean thumbnailLowSize;

    public PicasaSearcher(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Fetch results for a query.
     * @param index 0-based index of first result to return
     * @return fetch status code
     */
    @Override
    public final int fetchPage(SearchQuery query, int index) {
        // Returned unchanged on success and on an empty user feed. The other codes are set below:
        // 3 for other HTTP errors, 4 timeout, 5 bad JSON, 6 URL, IO, argument or security errors,
        // 8 SSL errors.
        int status = 1;

        params = (PicasaSearchParams)query;

        try {
            // Get the url.
            String url = null;
            String imageOverride = null;
            // The featured feed ignores query text, tag, user and album, and never sets
            // imageOverride.
            if (params.featured) {
                url = FeedUrlBuilder.featuredFeedUrl(index, maxResults,
                        imageSize, params.accessToken);
            } else {
                url = new FeedUrlBuilder()
                        .setMaxResults(maxResults)
                        .setImageSize(this.imageSize)
                        .setStartIndex(index)
                        .setQuery(query.query)
                        .setTag(params.tag)
                        .setUserAlbum(params.user, params.album)
                        .setAccessToken(params.accessToken)
                        .toString();
               // Used only as the last fallback for the author avatar below.
               if (params.imageSizeOverride != null) {
                   imageOverride = params.imageSizeOverride;
               }
            }

            // Make the request.
            ImageFetcher fetcher;

            // FROYO is API level 8, so devices up to 8 use HttpClient and later ones use
            // HttpsURLConnection.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                // use HttpClient on Froyo and earlier
                fetcher = new LegacyHttpFetcher(this, url);
            } else {
                fetcher = new HttpsFetcher(this, url);
            }

            // Sends the request; network failures surface here as IOException subclasses caught
            // below.
            int httpStatus = fetcher.requestStatus(query);
            String msg = "Http status:" + httpStatus;

            if (httpStatus == HttpURLConnection.HTTP_OK) {
                // Read the response.
                // Parse the response.
                JSONObject response = new JSONObject(fetcher.readBody());
                JSONObject feed = response.getJSONObject("feed");

                // The featured feed gets a fixed 300. Otherwise "$t" is parsed as a number, e.g.
                // "1234" gives 1234; a non-numeric value throws NumberFormatException, an
                // IllegalArgumentException, which ends with status 6.
                this.estimatedCount = 0;
                if (params.featured) {
                    this.estimatedCount = 300;
                } else if (feed.has("openSearch$totalResults")) {
                    this.estimatedCount = Long.valueOf(feed
                            .getJSONObject("openSearch$totalResults")
                            .getString("$t"));
                }

                // With no "entry" key, results becomes null and parseResults returns an empty
                // list.
                if (feed.has("entry")) {
                    this.results = feed.getJSONArray("entry");
                } else {
                    this.results = null;
                }

                // For user feeds, the first feed-level author is required; if it is missing,
                // JSONException gives status 5. The avatar comes from the feed-level thumbnail
                // first, then the author's own thumbnail, then imageOverride.
                if (!TextUtils.isEmpty(params.user)) {
                    author = new SearchHistoryEntry();
                    JSONArray authorArray = feed.getJSONArray("author");
                    JSONObject authorObject = authorArray.getJSONObject(0);
                    author.url = authorObject.getJSONObject("name").getString("$t");
                    author.title = authorObject.getJSONObject("uri").getString("$t");
                    if (feed.has("gphoto$thumbnail")) {
                        author.source = feed.getJSONObject("gphoto$thumbnail").getString("$t");
                    } else if (authorObject.has("gphoto$thumbnail")) {
                        author.source = authorObject.getJSONObject("gphoto$thumbnail").getString("$t");
                    } else if (imageOverride != null) {
                        author.source = imageOverride;
                    }
                }
            } else {
                // Any non-200 status clears the page and releases the fetcher before deciding the
                // status.
                this.results = null;
                this.estimatedCount = 0;
                fetcher.close();
                // A 404 for a user search keeps status 1 with null results, so it reads as an
                // empty page.
                if (httpStatus == HttpURLConnection.HTTP_NOT_FOUND
                        && !TextUtils.isEmpty(params.user)) {
                    // The user had no albums.
                } else if ((httpStatus == HttpURLConnection.HTTP_UNAUTHORIZED ||
                        httpStatus == HttpURLConnection.HTTP_FORBIDDEN) &&
                        params.accessToken != null) {
                    // Try again
                    if (!searching) {
                        searching = true;
                    }
                    params.accessToken = null;
                    status = fetchPage(query, index);
                } else {
                    // Covers every other non-200 status, including a 404 that is not a user
                    // search.
                    status = 3;
                }
            }
        } catch (MalformedURLException e) {
            // MalformedURLException, SocketTimeoutException and SSLException are all IOException
            // subclasses, so they must be caught before the general IOException to keep their own
            // codes.
            e.printStackTrace();
            e.toString();
            status = 6;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            e.toString();
            status = 4;
        } catch (SSLException e) {
            e.printStackTrace();
            e.toString();
            status = 8;
        } catch (IOException e) {
            e.printStackTrace();
            e.toString();
            status = 6;
        } catch (JSONException e) {
            e.printStackTrace();
            e.toString();
            status = 5;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            e.toString();
            status = 6;
        } catch (SecurityException e) {
            e.printStackTrace();
            e.toString();
            status = 6;
        }

        // Cleared on every exit path that returns normally, including after a retry.
        searching = false;
        return status;
    }

    @Override
    public final ArrayList parseResults(JSONArray results) {
        ArrayList searchResults = new ArrayList();

        // A null array, as left by an empty or failed fetch, gives an empty list.
        if (results == null) {
            return searchResults;
        }
        // Index into the media$thumbnail array: 2 by default, or 1 when low-size thumbnails are
        // on.
        int thumbSize = 2;
        if (thumbnailLowSize) {
            thumbSize = 1;
        }
        int length = results.length();
        for (int i = 0; i < length; i++) {
            SearchResult result = new SearchResult();
            try {
                JSONObject entry = results.getJSONObject(i);

                String authorName = null;
                String authorUri = null;
                String authorThumb = null;
                String authorEmail = null;
                // Without a user, author data comes from the first author of type "owner". A
                // missing name, uri, thumbnail or email throws and the entry is skipped. If no
                // owner is found, the name becomes "unknown".
                if (TextUtils.isEmpty(params.user)) {
                    JSONArray authors = entry.getJSONArray("author");
                    int authorSize = authors.length();
                    for (int n = 0; n < authorSize; n++) {
                        JSONObject author = authors.getJSONObject(n);
                        if (author.getString("type").equals("owner")) {
                            authorName = author.getJSONObject("name").getString("$t");
                            authorUri = author.getJSONObject("uri").getString("$t");
                            authorThumb = author.getJSONObject("gphoto$thumbnail").getString("$t");
                            authorEmail = author.getJSONObject("email").getString("$t");
                            break;
                        }
                    }
                } else {
                    // With a user, every entry shares the author captured by fetchPage, and the
                    // searched user name serves as the email.
                    authorEmail = params.user;
                    authorName = author.url;
                    authorUri = author.title;
                    authorThumb = author.source;
                }
                if (authorName == null) {
                    authorName = "unknown";
                }

                result.author = authorEmail;
                result.authorName = authorName;
                result.authorIconUrl = authorThumb;
                result.authorUrl = authorUri;
                // A missing album id throws and the entry is skipped.
                result.albumId = entry.getJSONObject("gphoto$albumid").getString("$t");

                // Takes the first "alternate" link; if there is none, pageUrl is left unset.
                JSONArray links = entry.getJSONArray("link");
                int linkSize = links.length();
                for (int n = 0; n < linkSize; n++) {
                    JSONObject link = links.getJSONObject(n);
                    if (link.getString("rel").equals("alternate")) {
                        result.pageUrl = link.getString("href");
                        break;
                    }
                }

                // The first media$content gives the image; its height and width strings are parsed
                // as integers, and non-numeric values skip the entry.
                JSONObject group = entry.getJSONObject("media$group");
                JSONObject imageContent = group.getJSONArray("media$content")
                        .getJSONObject(0);
                result.imageUrl = imageContent.getString("url");
                result.imageHeight = Integer.valueOf(imageContent.getString("height"));
                result.imageWidth = Integer.valueOf(imageContent.getString("width"));
                result.title = group.getJSONObject("media$title")
                        .getString("$t");

                int thumbIdx = thumbSize;
                JSONArray thumbs = group.getJSONArray("media$thumbnail");
                int thumbsLength = thumbs.length();

                // Fall back to the last available thumbnail; an entry without any is skipped.
                if (thumbIdx >= thumbsLength) {
                    if (thumbsLength == 0){
                        continue;
                    }
                    else {
                        // For example, with the default index 2 and only two thumbnails, index 1
                        // is used.
                        thumbIdx = thumbsLength - 1;
                    }
                }
                JSONObject thumb = thumbs.getJSONObject(thumbIdx);
                result.thumbnailUrl = thumb.getString("url");
                searchResults.add(result);
            } catch (Exception e) {
                Log.e("PicasaImageSearcher", e.toString());
            }
        }
        // Keeps the count at least as large as what was parsed. For example, a feed with no total
        // and 5 parsed entries gives 5, while a featured 300 stays 300.
        if (this.estimatedCount < searchResults.size()) {
            this.estimatedCount = searchResults.size();
        }
        return searchResults;
    }

    @Override
    protected final void loadSettings(Context context) {
        // Runs the parent's setting loading first, then applies the Picasa-specific settings.
        super.loadSettings(context);
        SharedPreferences settings = context.getSharedPreferences("searchSetting", Context.MODE_PRIVATE);
        // The default "1280" is in FeedUrlBuilder's whitelist; a stored size outside it adds no
        // imgmax parameter.
        this.imageSize = settings.getString("picasa_size_pref", "1280");
        this.thumbnailLowSize = settings.getBoolean("picasa_thumbnail_lowsize", false);
        // Echo mode overrides both saved settings: it forces low-size thumbnails and the first
        // entry of the image-size values list.
        if (isEchoModeOn(context)) {
            this.thumbnailLowSize = true;
            String[] sizes = context.getResources().getStringArray(R.array.picasa_image_size_list_values);
            this.imageSize = sizes[0];
        }
        // Read every time settings load, so fetchPage uses the current page size.
        maxResults = SearchSettings.getItemCount(context);
    }
}
