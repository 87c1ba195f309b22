/*
 * Pairs one Flickr image URL key with the keys that hold its width and height, so parseResults can
 * read a matching URL and its dimensions together.
 */
package com.dalsatro.jigsaroid.searchgallery.flickr;

final class SizeOption {

    private FlickrImageSearcher owner;
    String urlKey;
    String widthKey;
    String heightKey;

    SizeOption(FlickrImageSearcher owner, String urlKey, String widthKey, String heightKey) {
        this.owner = owner;
        this.urlKey = urlKey;
        this.widthKey = widthKey;
        this.heightKey = heightKey;
    }

}
