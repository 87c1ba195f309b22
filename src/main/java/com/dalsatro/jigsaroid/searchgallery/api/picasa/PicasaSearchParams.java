/*
 * Carries Picasa-specific search options on top of SearchQuery; PicasaSearcher reads them to build
 * the feed URL and the request headers.
 */
package com.dalsatro.jigsaroid.searchgallery.api.picasa;

import com.dalsatro.jigsaroid.searchgallery.api.SearchQuery;

public final class PicasaSearchParams extends SearchQuery {

    public String album;
    public String user;
    public String tag;
    public boolean featured;
    public String imageSizeOverride;
    public String accessToken;

}
