/*
 * Drives SearchGalleryActivity under Robolectric against the SearchServers servers: paging,
 * errors, cancelling, the preview dialog, link actions, the page strip and running out of memory
 * at start. The executor set in up diverts AsyncTask work into the pending list. waitFor runs that
 * list, idles the main looper and checks a condition every 20 ms for up to 30 seconds, so each
 * test decides when a search runs. cells reads GalleryView's private state field by reflection to
 * see which cells still show the loading image, and waitForPage, waitForResults, tapFirst and tap
 * build on it. The q_target extra picks the source: 1 Picasa, 2 Flickr, 3 DeviantArt, 4 custom
 * search.
 */
package com.dalsatro.jigsaroid.searchgallery.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsatro.jigsaroid.R;
import com.dalsatro.jigsaroid.SelectOrientationActivity;
import com.dalsatro.jigsaroid.searchgallery.api.SearchHistoryEntry;
import com.dalsatro.jigsaroid.searchgallery.deviantart.DeviantItem;
import com.dalsatro.jigsaroid.searchgallery.flickr.AuthHistoryStore;
import com.dalsatro.jigsaroid.searchgallery.model.SearchResult;
import com.dalsatro.jigsaroid.stubs.search.SearchServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The search gallery screen on the replacement servers. */
@RunWith(RobolectricTestRunner.class)
public class GalleryScreenTest {
    // AsyncTasks wait here until waitFor runs them, so a test can act while a search is pending.
    private final List<Runnable> pending = new ArrayList<>();

    @Before
    public void up() throws Exception {
        SearchServers.start();
        // With pending::add as the executor, no background work runs until waitFor drains the
        // list; backWhileSearchingAsksAndYesStops relies on this to find its search still pending.
        ShadowPausedAsyncTask.overrideExecutor(pending::add);
    }

    @After
    public void down() {
        SearchServers.stop();
    }

    @Test
    public void galleryPagesThroughResults() {
        SearchGalleryActivity a = open(picasaTag("landscape"));
        // The 10 and then 3 thumbnails match the 13 landscape results that SourcePicasaTest pages
        // through, so page_format shows page 1 of 2.
        waitForPage(a, 10);
        assertEquals(a.getString(R.string.target_picasa), text(a, R.id.targetText));
        assertEquals(a.getString(R.string.page_format, 1, 2), text(a, R.id.pageText));
        View prev = a.findViewById(R.id.prevButtonP), next = a.findViewById(R.id.nextButtonP);
        assertTrue(next.isEnabled());
        assertFalse(prev.isEnabled());

        // Next loads the 3 remaining results; on the last page next is disabled and prev is
        // enabled, the reverse of page 1.
        next.performClick();
        waitForPage(a, 3);
        assertEquals(a.getString(R.string.page_format, 2, 2), text(a, R.id.pageText));
        assertFalse(next.isEnabled());
        assertTrue(prev.isEnabled());

        prev.performClick();
        waitForPage(a, 10);
        assertEquals(a.getString(R.string.page_format, 1, 2), text(a, R.id.pageText));

        // Pulling the page slider to the right shows the page strip and moves on one page
        View slider = a.findViewById(R.id.slideControllerP);
        // A touch at the slider's right edge (width - 1) shows the page strip with page 2
        // highlighted; lifting there moves to that page.
        slider.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, slider.getWidth() - 1, 5));
        assertEquals(View.VISIBLE, a.findViewById(R.id.pageScrollView).getVisibility());
        assertEquals("2", text(a, R.id.pageHilightView));
        slider.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, slider.getWidth() - 1, 5));
        waitForPage(a, 3);
        assertEquals(a.getString(R.string.page_format, 2, 2), text(a, R.id.pageText));
    }

    @Test
    public void searchErrorsShowTheirTextAndReloadRetries() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the search fails with unable_network; the saved NetworkInfo is
        // put back before Reload.
        shadowOf(cm).setActiveNetworkInfo(null);
        SearchGalleryActivity a = open(picasaTag("landscape"));
        waitFor(() -> a.infoLayout.getVisibility() == View.VISIBLE);
        assertEquals(a.getString(R.string.unable_network), a.infoText.getText().toString());
        assertEquals(View.GONE, a.scrollView.getVisibility());

        shadowOf(cm).setActiveNetworkInfo(network);
        // Reload repeats the search now that the network is back, and the info area hides again.
        a.reloadButton.performClick();
        waitForPage(a, 10);
        assertEquals(View.GONE, a.infoLayout.getVisibility());
        assertEquals(View.VISIBLE, a.scrollView.getVisibility());

        // Nothing found by the custom search: an empty body, and no Reload
        SearchGalleryActivity b = open(new Intent().putExtra("q_target", 4).putExtra("query", "zebra"));
        waitFor(() -> b.infoLayout.getVisibility() == View.VISIBLE);
        assertEquals(b.getString(R.string.fail_get_search_result), b.infoText.getText().toString());
        assertEquals(View.INVISIBLE, b.reloadButton.getVisibility());
    }

    @Test
    public void backWhileSearchingAsksAndYesStops() {
        SearchGalleryActivity a = open(new Intent().putExtra("q_target", 4).putExtra("query", "landscape"));
        // Idling the main looper without draining pending shows the search dialog while the search
        // task has not yet run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.searchDialog.isShowing());

        // Back on the search dialog asks for confirmation, and the positive button both finishes
        // the activity and cancels searchTask.
        a.searchDialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.confirm_stop_search),
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        assertTrue(a.searchTask.isCancelled());
    }

    @Test
    public void previewRecordsAuthorSavesAndStartsThePuzzle() throws Exception {
        // Registers MediaStandIn under the "media" authority so that the media scan after Save
        // gets a Uri back.
        Robolectric.buildContentProvider(MediaStandIn.class).create("media");
        // q_target 2 with an empty tag and author searches Flickr for the text alone.
        SearchGalleryActivity a = open(new Intent().putExtra("q_target", 2).putExtra("query", "sunset")
                .putExtra("q_tag", "").putExtra("q_author", ""));
        ImagePreviewDialog preview = tapFirst(a);
        SearchResult shown = a.searchResult;
        // Opening the preview records the author in AuthHistoryStore: the first entry holds the
        // author id as query and the display name as url.
        List<SearchHistoryEntry> history = new AuthHistoryStore(a).loadEntries();
        assertEquals(shown.author, history.get(0).query);
        assertEquals(shown.authorName, history.get(0).url);
        assertEquals(a.getString(R.string.flickr_url_info_format, shown.authorName),
                ((TextView) preview.findViewById(R.id.urlInfoText)).getText().toString());

        // The full image lands in files/temp.png and enables OK and Save; the author icon follows
        ImageView icon = preview.findViewById(R.id.authorThumbnail);
        // OK and Save stay disabled until the full image is downloaded; the condition also waits
        // for the author icon.
        waitFor(() -> preview.okButton.isEnabled() && icon.getDrawable() != null);
        assertTrue(preview.saveButton.isEnabled());
        File temp = new File(a.getFilesDir(), "temp.png");
        assertTrue(temp.length() > 0);

        preview.saveButton.performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().toString().startsWith(a.getString(R.string.save_is_complete)));
        // The saved file sits in a folder named after the package on external storage and is a
        // byte-for-byte copy of temp.png.
        File saved = new File(a.savedImagePath);
        assertEquals(new File(Environment.getExternalStorageDirectory(), a.getPackageName()), saved.getParentFile());
        assertTrue(Arrays.equals(Files.readAllBytes(temp.toPath()), Files.readAllBytes(saved.toPath())));

        // OK starts SelectOrientationActivity with the temp file's path and orientation 0, then
        // finishes the gallery.
        preview.okButton.performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(SelectOrientationActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(temp.getPath(), started.getStringExtra("imagePath"));
        assertEquals(0, started.getIntExtra("imageOrientation", -1));
        assertTrue(a.isFinishing());
    }

    @Test
    public void previewOfAMissingImageShowsTheErrorAndKeepsOkOff() {
        SearchGalleryActivity a = open(new Intent().putExtra("q_target", 4).putExtra("query", "sunset"));
        waitForResults(a);
        ((SearchResult) a.imageItems.get(0)).imageUrl = "http://gallery.example/img/9999.png";
        ImagePreviewDialog preview = tap(a);
        View progress = preview.findViewById(R.id.progressBar);
        // The progress bar going INVISIBLE marks the end of the download attempt; the message
        // shown is server_error_400_image_api and neither button gets enabled.
        waitFor(() -> progress.getVisibility() == View.INVISIBLE);
        TextView message = preview.findViewById(R.id.messageText);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(a.getString(R.string.server_error_400_image_api), message.getText().toString());
        assertFalse(preview.okButton.isEnabled());
        assertFalse(preview.saveButton.isEnabled());
    }

    @Test
    public void linkActionsOpenPagesOrSearchAgainInPlace() {
        // Picasa: the author's page in the browser, then this album in place
        SearchGalleryActivity a = open(picasaTag("landscape"));
        ImagePreviewDialog preview = tapFirst(a);
        SearchResult shot = a.searchResult;
        // Item 0 of the action list opens the author's page in a browser intent; item 2 closes the
        // preview and searches that album in place, so every new result shares its author and
        // album id.
        linkAction(preview, 0);
        assertEquals(shot.authorUrl, shadowOf(a).getNextStartedActivity().getDataString());
        linkAction(preview, 2);
        assertFalse(preview.isShowing());
        waitFor(() -> a.searchTask.getStatus() == AsyncTask.Status.FINISHED);
        assertTrue(a.imageItems.size() > 1);
        for (Object r : a.imageItems) {
            assertEquals(shot.author, ((SearchResult) r).author);
            assertEquals(shot.albumId, ((SearchResult) r).albumId);
        }

        // Flickr: the photo page, then the owner's photos
        SearchGalleryActivity f = open(new Intent().putExtra("q_target", 2).putExtra("q_feature", true));
        preview = tapFirst(f);
        shot = f.searchResult;
        linkAction(preview, 0);
        // For Flickr, item 0 opens the mobile photo page built from author and id, and item 2
        // fills the gallery with the owner's photos.
        assertEquals("http://m.flickr.com/#/photos/" + shot.author + "/" + shot.id + "/",
                shadowOf(f).getNextStartedActivity().getDataString());
        linkAction(preview, 2);
        waitFor(() -> f.searchTask.getStatus() == AsyncTask.Status.FINISHED);
        assertTrue(f.imageItems.size() > 1);
        for (Object r : f.imageItems)
            assertEquals(shot.author, ((SearchResult) r).author);

        // DeviantArt: this category in place
        SearchGalleryActivity d = open(new Intent().putExtra("q_target", 3).putExtra("q_feature", true));
        preview = tapFirst(d);
        String category = ((DeviantItem) d.searchResult).category;
        // For DeviantArt the category action is item 3; every new result's category must start
        // with the tapped one's.
        linkAction(preview, 3);
        waitFor(() -> d.searchTask.getStatus() == AsyncTask.Status.FINISHED);
        assertTrue(d.imageItems.size() > 1);
        for (Object r : d.imageItems)
            assertTrue(((DeviantItem) r).category.startsWith(category));

        // Custom search: the info area opens the photo's page at once
        SearchGalleryActivity c = open(new Intent().putExtra("q_target", 4).putExtra("query", "sunset"));
        preview = tapFirst(c);
        // The custom search shows no action list: tapping the info area starts the linkUrl intent
        // directly.
        preview.findViewById(R.id.infoLayout).performClick();
        assertEquals(c.searchResult.linkUrl, shadowOf(c).getNextStartedActivity().getDataString());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void pageStripAtTwiceTheDensityAndAfterALongerRange() {
        SearchGalleryActivity a = open(picasaTag("landscape"));
        waitForPage(a, 10);
        // The pixel sizes are drawn as they are, not scaled by the density a second time
        TextView highlight = a.findViewById(R.id.pageHilightView);
        assertEquals(a.getResources().getDimensionPixelSize(R.dimen.page_hilight_text_size),
                highlight.getTextSize(), 0);
        // The strip's third child reads "1", and its text size must equal pagelist_text_size in
        // pixels, like the highlight above.
        HorizontalScrollView strip = a.findViewById(R.id.pageScrollView);
        assertEquals("1", ((TextView) strip.getChildAt(2)).getText().toString());
        assertEquals(a.getResources().getDimensionPixelSize(R.dimen.pagelist_text_size),
                ((TextView) strip.getChildAt(2)).getTextSize(), 0);

        // Once the end of 2 pages was reached, a longer result's 40 pages still scroll to page 36
        strip.setScrollDuration(0);
        strip.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        ((PageListAdapter) strip.getAdapter()).setPageRange(5, 40);
        shadowOf(Looper.getMainLooper()).idle();
        strip.setSelection(35);
        shadowOf(Looper.getMainLooper()).idle();
        String centre = null;
        // The centred entry is the one whose left edge sits at two fifths of the strip's width;
        // after selecting index 35 it must read "36", the page numbers counting from 1.
        for (int i = 0; i < strip.getChildCount(); i++)
            if (strip.getChildAt(i).getLeft() == strip.getWidth() * 2 / 5)
                centre = ((TextView) strip.getChildAt(i)).getText().toString();
        assertEquals("36", centre);
    }

    @Test
    @Config(shadows = GalleryScreenTest.NoMemoryForBitmaps.class)
    public void noMemoryForThePlaceholdersClosesTheScreen() {
        // Only create runs; the NoMemoryForBitmaps shadow throws while broken_file is decoded, and
        // the activity must already be finishing with the outofmemory_to_finish toast.
        ActivityController<SearchGalleryActivity> c = Robolectric.buildActivity(SearchGalleryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchGalleryActivity.class)
                        .putExtras(picasaTag("landscape"))).create();
        assertTrue(c.get().isFinishing());
        assertEquals(c.get().getString(R.string.outofmemory_to_finish), ShadowToast.getTextOfLatestToast());
        // The activity went no further than create, so it is destroyed here explicitly.
        c.destroy();
    }

    /** Decoding the broken-image placeholder runs out of memory. */
    @Implements(BitmapFactory.class)
    public static class NoMemoryForBitmaps extends ShadowBitmapFactory {
        @Implementation
        protected static Bitmap decodeResource(Resources res, int id) {
            // Only broken_file throws; every other id goes to the three-argument decodeResource,
            // so this two-argument method never calls itself.
            if (id == R.drawable.broken_file)
                throw new OutOfMemoryError();
            return BitmapFactory.decodeResource(res, id, null);
        }
    }

    private void waitFor(BooleanSupplier done) {
        // The deadline is checked after each failed check, so a condition that never holds fails
        // with "timed out" instead of hanging the run.
        long deadline = System.currentTimeMillis() + 30000;
        while (true) {
            // Queued tasks run on this thread, including any they queue in turn; idling the main
            // looper then delivers their results to the UI before the condition is checked.
            while (!pending.isEmpty())
                pending.remove(0).run();
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean())
                return;
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static SearchGalleryActivity open(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchGalleryActivity.class)
                .putExtras(extras);
        // setup takes the activity through create, start and resume to visible; the searches it
        // starts stay in pending until a waitFor.
        return Robolectric.buildActivity(SearchGalleryActivity.class, intent).setup().get();
    }

    /** The gallery's cells; a cell still loading holds the activity's loading image. */
    private static List<Bitmap> cells(SearchGalleryActivity a) {
        try {
            // GalleryView keeps its state private, so it is read by reflection; the entries are
            // copied while holding their lock, which matches any code that locks the same list.
            Field f = GalleryView.class.getDeclaredField("state");
            f.setAccessible(true);
            GalleryState state = (GalleryState) f.get(a.gallery);
            List<Bitmap> out = new ArrayList<>();
            synchronized (state.entries) {
                for (Object e : state.entries)
                    out.add(((GalleryItemPainter) e).bitmap);
            }
            return out;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the page shows count thumbnails, all loaded. */
    private void waitForPage(SearchGalleryActivity a, int count) {
        waitFor(() -> {
            List<Bitmap> cells = cells(a);
            // A wrong count, or any cell still showing the loading image, keeps the wait going;
            // once all are loaded, none may be the broken image.
            if (cells.size() != count)
                return false;
            for (Bitmap b : cells)
                if (b == a.loadingImage)
                    return false;
            return true;
        });
        for (Bitmap b : cells(a))
            assertNotSame(a.brokenImage, b);
    }

    /** Taps the preview's info area and picks an entry of the action list it opens. */
    private static void linkAction(ImagePreviewDialog preview, int item) {
        preview.findViewById(R.id.infoLayout).performClick();
        AlertDialog actions = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(actions.isShowing());
        // clickOnItem picks the list entry; idling lets the handler run and the list dialog close.
        shadowOf(actions).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(actions.isShowing());
    }

    private static Intent picasaTag(String tag) {
        return new Intent().putExtra("q_target", 1).putExtra("query", "").putExtra("q_tag", tag)
                .putExtra("q_author", "");
    }

    private static MotionEvent touch(int action, float x, float y) {
        // Down time, event time and meta state are 0; only action and position change between
        // calls.
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    /** Waits for the page, taps its first thumbnail and returns the preview it opens. */
    private ImagePreviewDialog tapFirst(SearchGalleryActivity a) {
        waitForResults(a);
        return tap(a);
    }

    private void waitForResults(SearchGalleryActivity a) {
        waitFor(() -> a.searchTask.getStatus() == AsyncTask.Status.FINISHED);
        // A page shows at most pageSize cells, so a short result waits for all of its items and a
        // longer one for a full page.
        waitForPage(a, Math.min(a.imageItems.size(), a.pageSize));
    }

    private static ImagePreviewDialog tap(SearchGalleryActivity a) {
        // A down and up at (10, 10) land on the first cell, so the preview must show
        // imageItems.get(0) as searchResult.
        a.gallery.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        a.gallery.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10, 10));
        ImagePreviewDialog preview = (ImagePreviewDialog) ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        assertSame(a.imageItems.get(0), a.searchResult);
        return preview;
    }

    /** Plays the device's media provider for the media scanner: every scan gives a Uri. */
    public static class MediaStandIn extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Whatever the method, every call returns a bundle holding the same content Uri under
            // EXTRA_STREAM; the other operations return null or 0.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    private static String text(SearchGalleryActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
