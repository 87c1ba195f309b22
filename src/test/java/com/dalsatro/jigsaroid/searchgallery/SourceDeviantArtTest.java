/*
 * Tests GroupSource, which takes its filters from DeviantSearchParams, against local servers
 * started and stopped around each test. Popular items are paged by offset, and the test checks how
 * each reply item fills a DeviantItem. Author, category and query settings narrow the results.
 * Mature items are dropped unless the deviant_hide_mature preference is set to false. A query with
 * no match gives an empty page with success status, while an offset past the server's window gives
 * a request error.
 */
package com.dalsatro.jigsaroid.searchgallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dalsatro.jigsaroid.searchgallery.deviantart.DeviantItem;
import com.dalsatro.jigsaroid.searchgallery.deviantart.DeviantSearchParams;
import com.dalsatro.jigsaroid.searchgallery.thumbnail.GroupSource;
import com.dalsatro.jigsaroid.stubs.search.SearchServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** DeviantArt (q_target 3): GroupSource and DeviantSearch against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class SourceDeviantArtTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServers() throws Exception {
        // The preference is committed before the servers start and before any source is built.
        context.getSharedPreferences("searchSetting", 0).edit().putBoolean("picasa_echomode", false).commit();
        SearchServers.start();
    }

    @After
    public void stopServers() {
        SearchServers.stop();
    }

    @Test
    public void popularPagesByOffsetAndFillsItems() {
        DeviantSearchParams params = new DeviantSearchParams();
        params.popular = true;
        GroupSource source = new GroupSource(context, params);
        // The first popular page is full at 10 items, with status 1.
        List<DeviantItem> page = source.loadPage(0);
        assertEquals(1, source.getStatus());
        assertEquals(10, page.size());

        DeviantItem first = page.get(0);
        // Every field of the first item must match the server's reply for it.
        assertEquals("Sunset over the bay", first.title);
        assertEquals("alice", first.author);
        assertEquals("alice", first.authorName);
        assertEquals("http://th01.deviantart.net/icon/alice.png", first.authorIconUrl);
        assertEquals("http://alice.deviantart.com", first.authorUrl);
        assertEquals("http://alice.deviantart.com/art/Sunset-over-the-bay-1001", first.pageUrl);
        assertEquals("photography/nature", first.category);
        assertEquals("http://th01.deviantart.net/img/1001.png", first.imageUrl);
        assertEquals(1024, first.imageWidth);
        assertEquals(768, first.imageHeight);
        // the larger of the two thumbnails
        assertEquals("http://th01.deviantart.net/img/1001_300.png", first.thumbnailUrl);

        // the next page skips the mature 1020 and stops at the page size
        List<DeviantItem> next = source.loadPage(10);
        // The page after offset 10 is still full: the mature item is skipped and the next item
        // takes its place.
        assertEquals(10, next.size());
        assertEquals("Sea of clouds", next.get(0).title);
        assertEquals("Night market", next.get(9).title);
    }

    @Test
    public void artistCategoryAndTermNarrowTheSearch() {
        DeviantSearchParams params = new DeviantSearchParams();
        // All three filters apply together, so only one item matches.
        params.author = "chen";
        params.category = "digitalart";
        params.query = "night";
        GroupSource source = new GroupSource(context, params);
        List<DeviantItem> page = source.loadPage(0);
        assertEquals(1, source.getStatus());
        assertEquals(1, page.size());
        assertEquals("Starry night", page.get(0).title);
    }

    @Test
    public void matureItemsAreDroppedOnlyWhileHidden() {
        DeviantSearchParams params = new DeviantSearchParams();
        params.category = "traditional";
        // By default mature items are hidden, so 3 of the 4 items come back.
        assertEquals(3, new GroupSource(context, params).loadPage(0).size());

        context.getSharedPreferences("searchSetting", 0).edit().putBoolean("deviant_hide_mature", false).commit();
        // After the preference is turned off, a newly built source returns all 4 items, with the
        // mature one last.
        List<DeviantItem> all = new GroupSource(context, params).loadPage(0);
        assertEquals(4, all.size());
        assertFalse(all.get(0).mature);
        assertTrue(all.get(3).mature);
    }

    @Test
    public void noMatchIsEmptyAndAnOffsetPastTheWindowAServerError() {
        DeviantSearchParams params = new DeviantSearchParams();
        params.query = "zebra";
        GroupSource source = new GroupSource(context, params);
        assertEquals(0, source.loadPage(0).size());
        // An empty result still has status 1, unlike QuerySource, which reports 10.
        assertEquals(1, source.getStatus());

        params.popular = true;
        // Offset 1024 lies past the server's window, so the request is refused and the status is
        // 3.
        assertEquals(0, source.loadPage(1024).size());
        assertEquals(3, source.getStatus()); // HTTP 400
    }
}
