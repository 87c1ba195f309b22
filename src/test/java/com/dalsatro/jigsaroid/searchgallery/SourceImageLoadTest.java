/*
 * Tests two image download paths on results from the SearchServers servers. ThumbnailLoader is a
 * thread that posts one Message per queued URL to a Handler. WebBitmapLoader is a thread that
 * writes a preview to files/temp.png and scales it. Setup takes the first result of a QuerySource
 * search for "sunset" and adds a loopback HttpServer whose single response is cut short. That lets
 * a truncated body be tested beside a decoded image, a missing one and one over the thumbnail size
 * limit. Each loader is started, joined with a 20 second limit and then inspected.
 */
package com.dalsatro.jigsaroid.searchgallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.dalsatro.common.WebBitmapLoader;
import com.dalsatro.jigsaroid.searchgallery.model.SearchResult;
import com.dalsatro.jigsaroid.searchgallery.thumbnail.QuerySource;
import com.dalsatro.jigsaroid.searchgallery.thumbnail.ThumbnailLoader;
import com.dalsatro.jigsaroid.stubs.search.SearchServers;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;

/** The thumbnails of a result page (ThumbnailLoader) and the preview download (WebBitmapLoader). */
@RunWith(RobolectricTestRunner.class)
public class SourceImageLoadTest {
    /**
     * An image URL on the gallery host that the servers answer with a 4xx status, so both loaders
     * get the not-found case.
     */
    private static final String MISSING = "http://gallery.example/img/9999_150.png";
    private final Context context = RuntimeEnvironment.getApplication();
    private SearchResult result;
    private HttpServer shortBody;
    private String shortUrl;

    @Before
    public void search() throws Exception {
        SearchServers.start();
        result = (SearchResult) new QuerySource(context, "sunset").loadPage(0).get(0);
        // announces 2000 bytes, sends 1000 and hangs up
        shortBody = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        shortBody.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 2000);
            exchange.getResponseBody().write(new byte[1000]);
            exchange.close();
        });
        shortBody.start();
        shortUrl = "http://localhost:" + shortBody.getAddress().getPort() + "/short.png";
    }

    @After
    public void stopServers() {
        SearchServers.stop();
        shortBody.stop(0);
    }

    @Test
    public void thumbnailLoaderTagsDecodedMissingTooLargeAndShort() throws Exception {
        final int[] tags = new int[4];
        final Bitmap[] bitmaps = new Bitmap[4];
        // Each message carries the enqueue index in arg1, the result tag in arg2 and the Bitmap or
        // null in obj, so the arrays are indexed by the number passed to enqueue.
        Handler handler = new Handler(Looper.getMainLooper(), msg -> {
            tags[msg.arg1] = msg.arg2;
            bitmaps[msg.arg1] = (Bitmap) msg.obj;
            return true;
        });
        ThumbnailLoader loader = new ThumbnailLoader(handler);
        loader.enqueue(result.thumbnailUrl, 0);
        loader.enqueue(MISSING, 1);
        loader.enqueue(result.imageUrl, 2); // a full image is over the 360 KB limit
        loader.enqueue(shortUrl, 3);
        // All four URLs are queued before start; join gives the thread up to 20 seconds, and
        // stopTask then ends it.
        loader.start();
        loader.join(20000);
        loader.stopTask();
        // The results were posted to the main looper, which Robolectric holds until it is idled,
        // so idling delivers them to the callback before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, tags[0]);
        assertEquals(150, bitmaps[0].getWidth());
        assertEquals(113, bitmaps[0].getHeight());
        assertEquals(2, tags[1]);
        assertNull(bitmaps[1]);
        assertEquals(5, tags[2]);
        assertNull(bitmaps[2]);
        assertEquals(4, tags[3]);
    }

    @Test
    public void previewDownloadsToTempFileAndScalesOrReportsNotFound() throws Exception {
        WebBitmapLoader loader = new WebBitmapLoader(context, new Handler(Looper.getMainLooper()),
                result.imageUrl, 200, 200, 0, 0, context);
        loader.start();
        loader.join(20000);
        assertEquals(0, loader.status);
        // The temp file must be as long as the Content-Length the server reports for the same URL,
        // so the whole body was written, not part of it.
        assertEquals(new URL(result.imageUrl).openConnection().getContentLength(),
                new File(context.getFilesDir(), "temp.png").length());
        // 1024x768 into 1.5 x 200 = 300 px
        assertEquals(300, loader.getBitmap().getWidth());
        assertEquals(225, loader.getBitmap().getHeight());

        WebBitmapLoader missing = new WebBitmapLoader(context, new Handler(Looper.getMainLooper()),
                MISSING, 200, 200, 0, 0, context);
        missing.start();
        missing.join(20000);
        // The same missing URL that ThumbnailLoader tags 2 gives status 2 here and no bitmap.
        assertEquals(2, missing.status); // HTTP 4xx
        assertNull(missing.getBitmap());

        WebBitmapLoader cut = new WebBitmapLoader(context, new Handler(Looper.getMainLooper()),
                shortUrl, 200, 200, 0, 0, context);
        cut.start();
        cut.join(20000);
        // The body cut off at 1000 of the announced 2000 bytes ends in status 6 rather than a
        // partial image.
        assertEquals(6, cut.status); // I/O error
    }
}
