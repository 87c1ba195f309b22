package com.dalsatro.jigsaroid.searchgallery.api;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

    /**
     * Builds the URL used to invoke the Google AJAX image search API.
     * Basic usage is to initialize with appendQuery("search text"), then optionally set
     * the start offset, safe-search level and image size. Always use the returned String to find the
     * end result URL
     */
    public final class SearchUrlBuilder {
        /** Google API endpoint for image searches **/
        private StringBuilder url
                = new StringBuilder("http://ajax.googleapis.com/ajax/services/search/images?v=1.0&rsz=large");

        /**
         * Start the search results at the given offset
         *
         * @return current builder value
         */
        public final String appendStart(int start) {
            // Each append adds another parameter, so calling one twice repeats it in the URL.
            url.append("&start=" + start);
            return url.toString();
        }

        /**
         * Append a query to the url in a web-safe manner
         *
         * @return current builder value
         */
        public final String appendQuery(String query) {
            try {
                // Only the query is encoded: "red car" becomes "&q=red+car". The start, safe and
                // size values are appended as given.
                url.append("&q=" + URLEncoder.encode(query, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // encoding not supported; the query is left out
            }
            return url.toString();
        }

        /**
         * Set the safe search level
         *
         * @param level
         * @return current builder value
         */
        public final String appendSafe(String level) {
            // level is appended unencoded, so it must already be URL-safe.
            url.append("&safe=" + level);
            return url.toString();
        }

        /**
         * Set the image size filter
         *
         * @param size image size value
         * @return current builder value
         */
        public final String appendImageSize(String size) {
            url.append("&imgsz=" + size);
            return url.toString();
        }

        /**
         * Generate the url in its current state
         *
         * @return current buildr value
         */
        @Override
        public final String toString() {
            return url.toString();
        }
    }
