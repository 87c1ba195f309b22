/*
 * Tests custom search through QuerySource against local servers that SearchServers starts before
 * each test and stops after it. One query reads every result, and later pages are served from
 * memory. A query with no matches and an empty query end with different status codes. The query
 * URL must carry a 64-character hex digest.
 */
package com.dalsatro.jigsaroid.searchgallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import com.dalsatro.jigsaroid.searchgallery.appengine.QueryUrlBuilder;
import com.dalsatro.jigsaroid.searchgallery.model.SearchResult;
import com.dalsatro.jigsaroid.searchgallery.thumbnail.QuerySource;
import com.dalsatro.jigsaroid.stubs.search.SearchServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Custom search (q_target 4): QuerySource and AppengineSearch against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class SourceCustomTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServers() throws Exception {
        SearchServers.start();
    }

    @After
    public void stopServers() {
        SearchServers.stop();
    }

    @Test
    public void searchReadsAllPagesAndServesTheNextFromMemory() {
        QuerySource source = new QuerySource(context, "landscape");
        // One load at offset 0 returns all 13 results, and status 1 marks success.
        List<SearchResult> results = source.loadPage(0);
        assertEquals(1, source.getStatus());
        assertEquals(13, source.getTotalCount());
        assertEquals(13, results.size());

        SearchResult first = results.get(0);
        // Each field of the first result must be copied from the server's reply for that item.
        assertEquals("Sunset over the bay", first.title);
        assertEquals("http://gallery.example/img/1001.png", first.imageUrl);
        assertEquals(1024, first.imageWidth);
        assertEquals(768, first.imageHeight);
        assertEquals("http://gallery.example/img/1001_150.png", first.thumbnailUrl);
        assertEquals("http://gallery.example/photo/1001", first.linkUrl);
        assertEquals("gallery.example", first.displayUrl);
        assertEquals("Alice Moss: landscape, sunset, sea, sky", first.content);

        SearchServers.stop(); // the second page needs no request
        // Offset 10 returns the 3 results left of 13 even though the servers are stopped, so the
        // page comes from the results already held.
        List<SearchResult> next = source.loadPage(10);
        assertEquals(1, source.getStatus());
        assertEquals(3, next.size());
        assertEquals("Desert sunset", next.get(0).title);
    }

    @Test
    public void nothingFoundIsAnEmptyBodyAndNoQueryARefusedRequest() {
        QuerySource none = new QuerySource(context, "zebra");
        // No match yields an empty list with status 10.
        assertEquals(0, none.loadPage(0).size());
        assertEquals(10, none.getStatus());

        QuerySource empty = new QuerySource(context, "");
        // An empty query gets an empty list with status 9.
        assertEquals(0, empty.loadPage(0).size());
        assertEquals(9, empty.getStatus()); // HTTP 400
    }

    @Test
    public void requestCarriesADigestNotItsInput() {
        // Builds the request URL for the query "sea" and reads its ids parameter back.
        String url = new QueryUrlBuilder("agent").setQuery("sea").toString();
        // a SHA-256 digest in hex, not the hex of the nonce, token and suffix
        assertTrue(Uri.parse(url).getQueryParameter("ids").matches("[0-9a-f]{64}"));
    }
}
