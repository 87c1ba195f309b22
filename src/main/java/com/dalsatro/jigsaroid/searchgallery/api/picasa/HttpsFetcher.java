/*
 * Fetches one Picasa feed URL with HttpsURLConnection in two steps. requestStatus opens the
 * connection, sets the headers and timeouts, and returns the HTTP status. readBody then reads the
 * response from that same connection and disconnects, while close only disconnects. Both use the
 * connection made by requestStatus, so requestStatus must be called first.
 */
package com.dalsatro.jigsaroid.searchgallery.api.picasa;

import com.dalsatro.jigsaroid.searchgallery.api.ImageFetcher;
import com.dalsatro.jigsaroid.searchgallery.api.SearchQuery;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
* HttpsURLConnection-based fetcher for Picasa queries
*/
final class HttpsFetcher extends ImageFetcher {

   private String url;
   private HttpsURLConnection connection;
   private PicasaSearcher searcher;

   HttpsFetcher(PicasaSearcher owner, String url) {
       super(owner);

       this.searcher = owner;
       this.url = url;
   }

    /**
     * Makes the request and returns the HTTP status code.
     */
    @Override
    public final int requestStatus(SearchQuery query) throws IOException {

        // The query must be a PicasaSearchParams, or the cast throws ClassCastException.
        PicasaSearchParams params = (PicasaSearchParams)query;
        // Make the request.
        String msg = "picasa request string:" + url;

        // openConnection does not contact the server; getResponseCode below is what sends the
        // request.
        connection = (HttpsURLConnection) new URL(url).openConnection();

        connection.setRequestProperty("User-Agent", searcher.userAgent);
        connection.setRequestProperty("GData-Version", "2");
        if (params.accessToken != null) {
            connection.setRequestProperty("Authorization", String.format("GoogleLogin auth=%s", params.accessToken));
        }

        // Both limits are 6000 ms; a read timeout raises SocketTimeoutException, which
        // PicasaSearcher maps to status 4.
        connection.setConnectTimeout(6000);
        connection.setReadTimeout(6000);

        return connection.getResponseCode();

    }

    @Override
    public final String readBody() throws IOException {

        // Each line is appended without its line break.
        BufferedReader reader =
                new BufferedReader(new InputStreamReader(connection.getInputStream()));
        while ((line = reader.readLine()) != null) {
            body.append(line);
        }
        reader.close();
        connection.disconnect();
        return body.toString();
    }

    @Override
    public final void close() {
        connection.disconnect();
    }
}
