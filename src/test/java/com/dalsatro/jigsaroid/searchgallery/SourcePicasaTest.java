/*
 * Tests the Picasa path through UserSource and PicasaSearcher against the servers SearchServers
 * starts before each test. Setup turns "picasa_echomode" off and sets "picasa_size_pref" to "800".
 * The first test sees that setting as imgmax=800 in the image URL and an 800 x 600 size. The tests
 * cover paging a tag search, a query with no matches and an empty query, user and album feeds
 * whose author fields come from the feed, retrying without a rejected access token, and
 * PicasaSearcher.parseResults dropping an entry that has no thumbnails. Here status 1 comes with
 * every successful or empty result, and status 3 with an HTTP 400.
 */
package com.dalsatro.jigsaroid.searchgallery;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.dalsatro.jigsaroid.searchgallery.api.picasa.PicasaSearchParams;
import com.dalsatro.jigsaroid.searchgallery.api.picasa.PicasaSearcher;
import com.dalsatro.jigsaroid.searchgallery.model.SearchResult;
import com.dalsatro.jigsaroid.searchgallery.thumbnail.UserSource;
import com.dalsatro.jigsaroid.stubs.search.SearchServers;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Picasa (q_target 1): UserSource and PicasaSearcher against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class SourcePicasaTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServers() throws Exception {
        // Both values are committed synchronously before the servers start, so the first request
        // already uses the 800 pixel size.
        context.getSharedPreferences("searchSetting", 0).edit()
                .putBoolean("picasa_echomode", false).putString("picasa_size_pref", "800").commit();
        SearchServers.start();
    }

    @After
    public void stopServers() {
        SearchServers.stop();
    }

    /**
     * Each test fills only the fields its case needs; the rest stay null.
     */
    private static PicasaSearchParams params(String query, String tag, String user, String album) {
        PicasaSearchParams params = new PicasaSearchParams();
        params.query = query;
        params.tag = tag;
        params.user = user;
        params.album = album;
        return params;
    }

    @Test
    public void tagSearchPagesAndFillsResults() {
        UserSource source = new UserSource(context, params(null, "landscape", null, null));
        List<SearchResult> page = source.loadPage(0);
        // The same 13 landscape results as the Flickr test, paged 10 and then 3 by result offset.
        assertEquals(1, source.getStatus());
        assertEquals(10, page.size());
        assertEquals(13, source.getTotalCount());

        SearchResult first = page.get(0);
        assertEquals("Sunset over the bay", first.title);
        assertEquals("alice", first.author);
        assertEquals("Alice Moss", first.authorName);
        assertEquals("https://picasaweb.google.com/alice", first.authorUrl);
        assertEquals("http://lh3.googleusercontent.com/icon/alice.png", first.authorIconUrl);
        assertEquals("5001", first.albumId);
        assertEquals("https://picasaweb.google.com/alice/5001#1001", first.pageUrl);
        // imgmax=800 from picasa_size_pref, and the third thumbnail
        assertEquals("http://lh3.googleusercontent.com/img/1001_800.png", first.imageUrl);
        assertEquals(800, first.imageWidth);
        assertEquals(600, first.imageHeight);
        assertEquals("http://lh3.googleusercontent.com/img/1001_288.png", first.thumbnailUrl);

        List<SearchResult> next = source.loadPage(10);
        assertEquals(1, source.getStatus());
        assertEquals(3, next.size());
        assertEquals("Desert sunset", next.get(0).title);
    }

    @Test
    public void emptySearchIsEmptyAndASearchForNothingAServerError() {
        // A query with no matches is still a successful search: an empty list and status 1, unlike
        // the empty query below.
        UserSource unknown = new UserSource(context, params("zebra", null, null, null));
        assertEquals(0, unknown.loadPage(0).size());
        assertEquals(1, unknown.getStatus());

        UserSource nothing = new UserSource(context, params("", null, null, null));
        assertEquals(0, nothing.loadPage(0).size());
        assertEquals(3, nothing.getStatus()); // HTTP 400
    }

    @Test
    public void userAndAlbumFeedsTakeTheFeedAuthor() {
        // In a user feed the author, display name and page URL are taken from the feed's author;
        // the icon asserted is the default one.
        UserSource user = new UserSource(context, params(null, null, "dara", null));
        List<SearchResult> page = user.loadPage(0);
        assertEquals(1, user.getStatus());
        assertEquals(4, page.size());
        assertEquals("dara", page.get(0).author);
        assertEquals("Dara Kim", page.get(0).authorName);
        assertEquals("https://picasaweb.google.com/dara", page.get(0).authorUrl);
        assertEquals("http://lh3.googleusercontent.com/icon/default.png", page.get(0).authorIconUrl);

        // An album id narrows alice's feed to album 5002: 3 photos, and the last of them still
        // carries that album id.
        UserSource album = new UserSource(context, params(null, null, "alice", "5002"));
        page = album.loadPage(0);
        assertEquals(1, album.getStatus());
        assertEquals(3, page.size());
        assertEquals("Green meadow", page.get(0).title);
        assertEquals("5002", page.get(2).albumId);
    }

    @Test
    public void userWithoutPhotosIsAnEmptyResult() {
        UserSource source = new UserSource(context, params(null, null, "nobody", null));
        assertEquals(0, source.loadPage(0).size());
        assertEquals(1, source.getStatus()); // HTTP 404 on a user feed
    }

    @Test
    public void rejectedTokenIsRetriedWithoutIt() {
        PicasaSearchParams params = params(null, null, "alice", null);
        // The servers reject this token; UserSource repeats the request without it and reports the
        // repeat's outcome, six photos for alice.
        params.accessToken = "expired";
        UserSource source = new UserSource(context, params);
        assertEquals(6, source.loadPage(0).size());
        assertEquals(1, source.getStatus()); // the retry's status, not 6
    }

    @Test
    public void entryWithoutThumbnailsIsSkippedAlone() throws Exception {
        PicasaSearcher searcher = new PicasaSearcher(context);
        searcher.fetchPage(params(null, null, "dara", null), 0);
        // The %s slot receives the media$thumbnail contents: the first entry gets an empty array
        // and the second one thumbnail with url "th"; org.json accepts the single quotes.
        String entry = "{'gphoto$albumid':{'$t':'1'},'link':[],'media$group':{'media$content':"
                + "[{'url':'i','height':'1','width':'1'}],'media$title':{'$t':'t'},'media$thumbnail':[%s]}}";
        List<SearchResult> parsed = searcher.parseResults(new JSONArray(
                "[" + String.format(entry, "") + "," + String.format(entry, "{'url':'th'}") + "]"));
        // Only the entry without thumbnails is dropped and the other entry of the same array is
        // still returned, so one bad entry does not fail the whole parse.
        assertEquals(1, parsed.size());
        assertEquals("th", parsed.get(0).thumbnailUrl);
    }
}
