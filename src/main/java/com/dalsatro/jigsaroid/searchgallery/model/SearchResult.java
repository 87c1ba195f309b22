package com.dalsatro.jigsaroid.searchgallery.model;

/**
 * One image found by a search service, as shown in the gallery and the preview dialog.
 */
public class SearchResult
{
	public String id;
	public String title;
	public String thumbnailUrl;
	public String imageUrl;
	public int imageWidth;
	public int imageHeight;
	public String fileName;
	/** Page that shows the image in its context. */
	public String linkUrl;
	public String displayUrl;
	public String content;
	/** Author id, used for author searches and the search history. */
	public String author;
	public String authorName;
	public String authorUrl;
	public String authorIconUrl;
	public String pageUrl;
	public String albumId;

	public SearchResult() {
	}
}
