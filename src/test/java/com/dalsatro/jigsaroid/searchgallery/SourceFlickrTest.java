/*
 * Tests the Flickr path of SearchSource against local HTTP servers that SearchServers starts
 * before each test and stops after it. Each test builds SearchParams, loads pages by start offset
 * through SearchSource.loadPage, and checks getStatus, getTotalCount and the fields of the
 * returned SearchResult objects. Before each test the "picasa_echomode" flag in the
 * "searchSetting" preferences is switched off. The cases are paging over 13 tag results (10, then
 * 3, then none), the interestingness listing, text plus owner filtering, an unknown owner, and a
 * search with every parameter blank.
 */
package com.dalsatro.jigsaroid.searchgallery;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.dalsatro.jigsaroid.searchgallery.flickr.SearchParams;
import com.dalsatro.jigsaroid.searchgallery.model.SearchResult;
import com.dalsatro.jigsaroid.searchgallery.thumbnail.SearchSource;
import com.dalsatro.jigsaroid.stubs.search.SearchServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Flickr (q_target 2): SearchSource and FlickrImageSearcher against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class SourceFlickrTest {
    /**
     * Robolectric's application context, shared by the preference write and every SearchSource, so
     * they all use the same "searchSetting" store.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServers() throws Exception {
        // commit writes synchronously, so the flag is stored before the servers start and before
        // any SearchSource is built; mode 0 is Context.MODE_PRIVATE.
        context.getSharedPreferences("searchSetting", 0).edit().putBoolean("picasa_echomode", false).commit();
        SearchServers.start();
    }

    @After
    public void stopServers() {
        SearchServers.stop();
    }

    /**
     * Each test passes only the fields its case needs and leaves the others null.
     */
    private static SearchParams params(String text, String tags, String user) {
        SearchParams params = new SearchParams();
        params.query = text;
        params.tags = tags;
        params.userId = user;
        return params;
    }

    @Test
    public void tagSearchPagesAndFillsResults() {
        SearchSource source = new SearchSource(context, params(null, "landscape", null));
        // Offsets count results, not pages: 0 gives results 1 to 10, 10 gives 11 to 13 of the 13
        // reported, and 20 lies past the end.
        List<SearchResult> page = source.loadPage(0);
        assertEquals(1, source.getStatus());
        assertEquals(10, page.size());
        assertEquals(13, source.getTotalCount());

        SearchResult first = page.get(0);
        assertEquals("Sunset over the bay", first.title);
        assertEquals("alice", first.author);
        assertEquals("Alice Moss", first.authorName);
        assertEquals("https://www.flickr.com/people/alice/", first.authorUrl);
        assertEquals("http://farm1.staticflickr.com/7/buddyicons/alice.jpg", first.authorIconUrl);
        assertEquals("http://m.flickr.com/#/photos/alice/1001/", first.pageUrl);
        // the largest size up to 1024 (url_l) and the medium thumbnail (url_m)
        assertEquals("http://farm1.staticflickr.com/img/1001.png", first.imageUrl);
        assertEquals(1024, first.imageWidth);
        assertEquals(768, first.imageHeight);
        assertEquals("http://farm1.staticflickr.com/img/1001_240.png", first.thumbnailUrl);
        // a 640 px photo has no url_l or url_c: url_z is taken
        assertEquals("http://farm1.staticflickr.com/img/1015.png", page.get(8).imageUrl);
        assertEquals(640, page.get(8).imageWidth);
        // an owner without an icon (iconfarm 0) gets the generic buddy icon
        assertEquals("http://www.flickr.com/images/buddyicon.gif", page.get(9).authorIconUrl);

        List<SearchResult> next = source.loadPage(10);
        assertEquals(1, source.getStatus());
        assertEquals(3, next.size());
        assertEquals("Desert sunset", next.get(0).title);

        // past the last page: no photos while a total is reported
        assertEquals(0, source.loadPage(20).size());
        // Status 6 differs from an empty but successful search, which reports 1 (see the
        // unknown-owner test).
        assertEquals(6, source.getStatus());
    }

    @Test
    public void interestingnessListsEveryPhotoThatIsNotMature() {
        SearchParams params = new SearchParams();
        params.interestingOnly = true;
        // Only interestingOnly is set; query, tags and owner stay at the defaults of a new
        // SearchParams.
        SearchSource source = new SearchSource(context, params);
        List<SearchResult> page = source.loadPage(0);
        assertEquals(1, source.getStatus());
        assertEquals(10, page.size());
        assertEquals(22, source.getTotalCount());
    }

    @Test
    public void textAndOwnerNarrowTheSearch() {
        SearchSource source = new SearchSource(context, params("night", null, "bruno"));
        List<SearchResult> page = source.loadPage(0);
        assertEquals(1, source.getStatus());
        assertEquals(1, page.size());
        assertEquals("Harbour at night", page.get(0).title);
    }

    @Test
    public void unknownOwnerIsAnEmptyResultAndAParameterlessSearchAnError() {
        // An owner the server does not know gives an empty list but the same status as a
        // successful search.
        SearchSource unknown = new SearchSource(context, params(null, null, "nobody"));
        assertEquals(0, unknown.loadPage(0).size());
        assertEquals(1, unknown.getStatus()); // Flickr error 2 counts as an empty result

        SearchSource nothing = new SearchSource(context, params("", "", ""));
        assertEquals(0, nothing.loadPage(0).size());
        assertEquals(3, nothing.getStatus()); // error 3: parameterless search
    }
}
