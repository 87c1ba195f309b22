package com.dalsatro.jigsaroid.searchgallery.deviantart;

import com.dalsatro.jigsaroid.searchgallery.model.SearchResult;

public final class DeviantItem extends SearchResult
{
	/**
	 * Width of the thumbnail chosen so far. Later thumbnails are compared against it.
	 */
	public int thumbnailWidth;
	public boolean mature;
	public String copyright;
	public String category;
}
