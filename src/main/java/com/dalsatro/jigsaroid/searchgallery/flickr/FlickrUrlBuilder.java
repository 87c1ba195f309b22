/*
 * Builds Flickr REST request URLs by appending query parameters to a fixed base URL that already
 * selects the method, the extra photo fields, the sort order and the JSON format. buildSearchUrl
 * is the only public entry point; it chains the private helpers on one builder and returns the
 * builder's text.
 */
package com.dalsatro.jigsaroid.searchgallery.flickr;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class FlickrUrlBuilder {

    private StringBuilder builder;

    private FlickrUrlBuilder(String baseUrl) {
        builder = new StringBuilder(baseUrl);
    }

    /**
     * Converts an item offset into a 1-based page number by integer division. Example: start 0
     * with perPage 30 gives 1/30+1 = page 1, and start 30 gives 31/30+1 = page 2. A perPage of
     * zero throws ArithmeticException.
     */
    private FlickrUrlBuilder addPaging(int start, int perPage) {
        int page = (start + 1) / perPage + 1;
        this.appendParam("page", page);
        this.appendParam("per_page", perPage);
        return this;
    }

    private FlickrUrlBuilder addApiKey(String apiKey) {
        appendParam("api_key", apiKey);
        return this;
    }

    /**
     * Photo search adds text, tags and user_id; the
     * interestingness list takes none of them.
     */
    public static String buildSearchUrl(SearchParams searchParams, int start, int pageSize) {
        if (searchParams.interestingOnly) {
            return (new FlickrUrlBuilder("https://api.flickr.com/services/rest/?method=flickr.interestingness.getList&extras=description%2Cowner_name%2Curl_t%2Curl_o%2Curl_l%2Curl_c%2Curl_z%2Curl_m%2Curl_n%2Cicon_server&sort=interestingness-desc&format=json"))
                    .addApiKey("YOUR_FLICKR_API_KEY").addPaging(start, pageSize).toString();
        } else {
            FlickrUrlBuilder urlBuilder = (new FlickrUrlBuilder("https://api.flickr.com/services/rest/?method=flickr.photos.search&extras=description%2Cowner_name%2Curl_t%2Curl_o%2Curl_l%2Curl_c%2Curl_z%2Curl_m%2Curl_n%2Cicon_server&sort=interestingness-desc&format=json"))
                    .addApiKey("YOUR_FLICKR_API_KEY").addPaging(start, pageSize);
            // Each of these is skipped when null or empty, so a search with only tags sends no
            // text parameter.
            urlBuilder.appendParam("text", searchParams.query);
            urlBuilder.appendParam("tags", searchParams.tags);
            urlBuilder.appendParam("user_id", searchParams.userId);
            return urlBuilder.toString();
        }
    }

    /**
     * Integer values need no encoding and are always appended.
     */
    private void appendParam(String name, int value) {
        builder.append("&" + name + "=" + value);
    }

    // Empty values are left out of the query.
    private void appendParam(String name, String value) {
        if (!TextUtils.isEmpty(value)) {
            try {
                // Values are form-encoded as UTF-8, so a query of "red cat" becomes text=red+cat.
                builder.append("&" + name + "=" + URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException ex) {
            }
        }
    }

    @Override
    public final String toString() {
        return this.builder.toString();
    }

}
