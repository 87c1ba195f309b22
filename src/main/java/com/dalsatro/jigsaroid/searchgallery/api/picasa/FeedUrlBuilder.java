/*
 * Builds a Picasa data-feed request URL from three parts: a base path, a fixed field-selection
 * string, and optional parameters that the fluent setters append in call order. Each setter
 * returns the builder and skips empty, non-positive or unlisted values, so an option left unset
 * keeps the feed default. setUserAlbum replaces both the base path and the field selection.
 * toString joins the three parts only at the end, so the setters can run in any order and still
 * yield the same parameters.
 */
package com.dalsatro.jigsaroid.searchgallery.api.picasa;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Accumulates information and constructs a URL for getting information from
 * Picasa.
 */
public final class FeedUrlBuilder {

    /**
     * Runs the usual setters and then overwrites the base path with the featured feed, keeping the
     * default field selection. size must be non-null, since setImageSize calls equals on it.
     */
    public static String featuredFeedUrl(int startIndex,
            int maxResults,
            String size,
            String accessToken) {
        FeedUrlBuilder builder = new FeedUrlBuilder();
        builder.setStartIndex(startIndex)
                        .setMaxResults(maxResults)
                        .setImageSize(size)
                        .setAccessToken(accessToken);
        builder.baseUrl = "https://picasaweb.google.com/data/feed/api/featured";
        return builder.toString();
    }

    /**
     * Whitelist for setImageSize; a size that is not listed here adds no imgmax parameter.
     */
    private static final String[] imageSizes = new String[] {"94", "110",
            "128", "200", "220", "288", "320", "400", "512", "576", "640",
            "720", "800", "912", "1024", "1152", "1280", "1440", "1600"};

    /**
     * Collects optional parameters, each starting with '&' so they can follow the '?' that opens
     * fieldsQuery.
     */
    private StringBuilder query = new StringBuilder();
    private String baseUrl = "https://picasaweb.google.com/data/feed/api/all";
    /**
     * Percent-encoded field selection (%3A is ':' and %2C is ','), asking for the total count and
     * only the listed entry fields.
     */
    private String fieldsQuery = "?alt=json"
            + "&kind=photo"
            + "&fields=openSearch%3AtotalResults"
            + "%2Centry(title"
            + "%2Csummary"
            + "%2Ccontent"
            + "%2Clink"
            + "%2Cauthor"
            + "%2Cmedia%3Agroup"
            + "%2Cgphoto%3Aalbumid)";
    private boolean dirty = false;

    public FeedUrlBuilder() {
    }

    /**
     * Zero or negative counts append nothing, leaving the feed's own page size.
     */
    public FeedUrlBuilder setMaxResults(int maxResults) {
        if (maxResults > 0) {
            query.append("&max-results=" + maxResults);
        }
        return this;
    }

    // q
    public FeedUrlBuilder setQuery(String query) {
        // URLEncoder uses form encoding, so "red car" becomes q=red+car; if encoding fails, the
        // parameter is dropped.
        if (!TextUtils.isEmpty(query)) {
            try {
                this.query.append("&q=" + URLEncoder.encode(query, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // ignored
            }
        }
        return this;
    }

    /**
     * Sets the user and album. This modifies the base and the url.
     */
    public FeedUrlBuilder setUserAlbum(String user, String album) {
        // An empty user changes neither the base nor the fields; otherwise the trimmed, encoded
        // user name forms a /user/ path.
        if (!TextUtils.isEmpty(user)) {
            try {
                this.baseUrl = "https://picasaweb.google.com/data/feed/api/user/"
                        + URLEncoder.encode(user.trim(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // ignored
            }
            // Without an album, the feed-level gphoto:thumbnail is also requested, which
            // PicasaSearcher uses as the author avatar.
            if (TextUtils.isEmpty(album)) {
                fieldsQuery = "?alt=json"
                        + "&kind=photo"
                        + "&fields=author"
                        + "%2Cgphoto%3Athumbnail"
                        + "%2CopenSearch%3AtotalResults"
                        + "%2Centry(title"
                        + "%2Csummary"
                        + "%2Ccontent"
                        + "%2Clink"
                        + "%2Cmedia%3Agroup"
                        + "%2Cgphoto%3Aalbumid)";
            } else {
                fieldsQuery = "?alt=json"
                        + "&kind=photo"
                        + "&fields=author"
                        + "%2CopenSearch%3AtotalResults"
                        + "%2Centry(title"
                        + "%2Csummary"
                        + "%2Ccontent"
                        + "%2Clink"
                        + "%2Cmedia%3Agroup"
                        + "%2Cgphoto%3Aalbumid)";
                // The album id is appended to the user path as given, giving
                // .../user/<name>/albumid/<id>.
                this.baseUrl += "/albumid/" + album;
            }
        }
        return this;
    }

    public FeedUrlBuilder setStartIndex(int index) {
        // For example, app index 20 becomes start-index=21; index 0 appends nothing, so the feed
        // starts at its first entry.
        if (index > 0) {
            // Picasa starts at 1, the app starts at 0.
            query.append("&start-index=" + (index + 1));
        }
        return this;
    }

    public FeedUrlBuilder setTag(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            try {
                query.append("&tag=" + URLEncoder.encode(tag, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // ignored
            }
        }
        return this;
    }

    /**
     * Exact string match: "1280" adds imgmax=1280, while "1300" adds nothing.
     */
    public FeedUrlBuilder setImageSize(String imageSize) {
        boolean valid = false;
        for (String size : imageSizes) {
            if (imageSize.equals(size)) {
                valid = true;
                break;
            }
        }
        if (valid) {
            query.append("&imgmax=" + imageSize);
        }
        return this;
    }

    public FeedUrlBuilder setAccessToken(String token) {
        // A null or empty token adds nothing.
        if (!TextUtils.isEmpty(token)) {
            query.append("&access_token=" + token);
        }
        return this;
    }

    @Override
    public String toString() {
        // For example: the base path, then "?alt=json&kind=photo&fields=...", then
        // "&max-results=20&imgmax=1280".
        return baseUrl + fieldsQuery + query.toString();
    }
}
