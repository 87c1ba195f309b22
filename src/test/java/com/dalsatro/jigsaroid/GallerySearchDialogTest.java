/*
 * Drives the main screen's source buttons under Robolectric and checks three things: the search
 * dialogs those buttons open, the shared pick-list dialog the forms use for tags and authors, and
 * the extras of the gallery intent a search starts. Each test builds a fresh MainActivity in
 * startMain and opens a form with open. It fills the form directly or through pickList, tap and
 * the list's own text field, then reads the started intent with nextGalleryIntent. The last test
 * checks the per-service author history store that fills the pick-list.
 */
package com.dalsatro.jigsaroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.dalsatro.jigsaroid.searchgallery.api.SearchHistoryEntry;
import com.dalsatro.jigsaroid.searchgallery.api.SearchHistoryStore;
import com.dalsatro.jigsaroid.searchgallery.api.picasa.AuthHistoryStore;
import com.dalsatro.jigsaroid.searchgallery.deviantart.DeviantAuthorHistory;
import com.dalsatro.jigsaroid.searchgallery.model.SearchResult;
import com.dalsatro.jigsaroid.searchgallery.view.SearchGalleryActivity;
import com.dalsatro.jigsaroid.stubs.StoreStandIn;
import com.dalsatro.jigsaroid.stubs.search.SearchServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;

/** The main screen's search dialogs (Picasa, Flickr, DeviantArt) and the shared pick-list. */
@RunWith(RobolectricTestRunner.class)
public class GallerySearchDialogTest {
    /**
     * Rebuilt before every test by startMain.
     */
    private MainActivity activity;

    @Before
    public void startMain() {
        // Registered on the application before the activity is built, so it is already there while
        // setup runs.
        StoreStandIn.register(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains work the activity posted to the main looper during setup, so the screen is
        // settled before any button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks a main-screen button and returns the dialog it showed; the cast throws
     * ClassCastException if the newest dialog is some other kind.
     */
    private SearchDialogBase open(int mainButton) {
        activity.findViewById(mainButton).performClick();
        SearchDialogBase dialog = (SearchDialogBase) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Takes the next recorded started intent and asserts that it targets SearchGalleryActivity; if
     * none was recorded, started is null and the call throws NullPointerException instead of
     * failing the assertion.
     */
    private Intent nextGalleryIntent() {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchGalleryActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    /** Opens the pick-list from a dialog's button and returns it. */
    private SearchDialog pickList(Dialog from, int button) {
        from.findViewById(button).performClick();
        SearchDialog list = (SearchDialog) ShadowDialog.getLatestDialog();
        assertTrue(list.isShowing());
        return list;
    }

    /**
     * Reads the adapter's row rather than an on-screen view, so the check does not depend on
     * layout having run.
     */
    private static Object item(SearchDialog list, int position) {
        return ((ListView) list.findViewById(R.id.listView)).getAdapter().getItem(position);
    }

    /**
     * Passes a null view and reuses the position as the row id; that is enough to fire the list's
     * item-click listener.
     */
    private static void tap(SearchDialog list, int position) {
        ListView view = list.findViewById(R.id.listView);
        view.performItemClick(null, position, position);
    }

    @Test
    public void sourceDialogsStartTheGalleryWithTheirTargets() {
        // Picasa: keyword search
        SearchDialogBase picasa = open(R.id.picasaSearchButton);
        ((EditText) picasa.findViewById(R.id.picasaSearchEdit)).setText("cats");
        // Same id as the main-screen button, but looked up inside the dialog, so this is the
        // form's own search button.
        picasa.findViewById(R.id.picasaSearchButton).performClick();
        Intent intent = nextGalleryIntent();
        // Targets as asserted in this file: 1 for Picasa, 2 for Flickr, 3 for DeviantArt and 4 for
        // the custom search. Fields left blank arrive as empty strings, not as missing extras.
        assertEquals(1, intent.getIntExtra("q_target", -1));
        assertEquals("cats", intent.getStringExtra("query"));
        assertEquals("", intent.getStringExtra("q_tag"));
        assertEquals("", intent.getStringExtra("q_author"));

        // Flickr: interesting photos
        SearchDialogBase flickr = open(R.id.flickrButton);
        // The feature button skips the form fields and starts the gallery with q_feature set to
        // true.
        flickr.findViewById(R.id.picasaFeatureButton).performClick();
        intent = nextGalleryIntent();
        assertEquals(2, intent.getIntExtra("q_target", -1));
        assertTrue(intent.getBooleanExtra("q_feature", false));

        // DeviantArt: a category picked by name from the tag list is sent as its value
        SearchDialogBase deviant = open(R.id.deviantartButton);
        // On the DeviantArt form the tag button opens a list of category names, and row 3 reads
        // Photography.
        SearchDialog list = pickList(deviant, R.id.picasaTagEdit);
        assertEquals("Photography", item(list, 3));
        tap(list, 3);
        // Tapping a row closes the list and shows the name on the tag button, while the intent
        // below carries the lowercase value photography.
        assertFalse(list.isShowing());
        assertEquals("Photography", deviant.tagButton.getText().toString());
        deviant.findViewById(R.id.picasaSearchButton).performClick();
        intent = nextGalleryIntent();
        assertEquals(3, intent.getIntExtra("q_target", -1));
        assertEquals("photography", intent.getStringExtra("q_tag"));
        assertEquals("", intent.getStringExtra("query"));
    }

    @Test
    public void emptyFormStartsNothing() {
        SearchDialogBase picasa = open(R.id.picasaSearchButton);
        // With no keyword, tag or author filled in, the search button starts nothing, so the next
        // started intent is null.
        picasa.findViewById(R.id.picasaSearchButton).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void pickListFillsAuthorFromHistoryAndTypedOrCancelledText() {
        // Seeds the Picasa author history before the dialog opens, so the pick-list has one row to
        // show.
        SearchResult shot = new SearchResult();
        shot.author = "alice01";
        shot.authorName = "Alice";
        new AuthHistoryStore(activity).addEntry(shot);

        // Picasa author: the history row reads "name (id)", and a pick fills in the id
        SearchDialogBase picasa = open(R.id.picasaSearchButton);
        SearchDialog list = pickList(picasa, R.id.picasaAuthorEdit);
        // The row text joins the display name and the author id; picking it copies only the id
        // onto the author button.
        assertEquals("Alice (alice01)", item(list, 0));
        tap(list, 0);
        assertEquals("alice01", picasa.authorButton.getText().toString());

        // Typed tag, confirmed with the Go key
        list = pickList(picasa, R.id.picasaTagEdit);
        list.editText.setText("harbour");
        // The Go action on the list's own text field accepts the typed text as the value and
        // closes the list.
        list.editText.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertFalse(list.isShowing());
        assertEquals("harbour", picasa.tagButton.getText().toString());

        // Back on the list keeps what was typed as well
        list = pickList(picasa, R.id.picasaAuthorEdit);
        // Reopening the author list prefills its field with the value currently on the author
        // button.
        assertEquals("alice01", list.editText.getText().toString());
        list.editText.setText("bob");
        list.onBackPressed();
        // Back dismisses the list; the looper is drained so work posted by that dismissal runs
        // before the author button is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("bob", picasa.authorButton.getText().toString());

        picasa.findViewById(R.id.picasaSearchButton).performClick();
        Intent intent = nextGalleryIntent();
        // The sent intent combines both edits: the typed tag, and the author kept on Back rather
        // than the history pick it replaced.
        assertEquals("harbour", intent.getStringExtra("q_tag"));
        assertEquals("bob", intent.getStringExtra("q_author"));
    }

    @Test
    public void customSearchFetchesTheWordListOnceAndSearchesThePick() throws Exception {
        // Runs AsyncTask background work synchronously on the calling thread, so the word-list
        // fetch finishes within the click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity.findViewById(R.id.imageSearchButton).performClick();
        CustomSearchDialog custom = (CustomSearchDialog) ShadowDialog.getLatestDialog();
        SearchDialog list;
        // The search servers run only around the first tap; the second tap below works with them
        // stopped, which shows the fetched list was kept.
        SearchServers.start();
        try {
            custom.searchTagButton.performClick();
            // Drains the looper so the fetch's result step shows the list dialog.
            shadowOf(Looper.getMainLooper()).idle();
            list = (SearchDialog) ShadowDialog.getLatestDialog();
        } finally {
            SearchServers.stop();
        }
        assertTrue(list.isShowing());
        assertEquals("sunset", item(list, 1));
        tap(list, 1);
        assertEquals("sunset", custom.searchTagButton.getText().toString());

        // The second time the cached list opens at once
        custom.searchTagButton.performClick();
        // The same dialog object is shown again, with no new fetch.
        assertTrue(ShadowDialog.getLatestDialog() == list && list.isShowing());
        // Row 0 replaces the earlier pick, so the query sent is landscape, not sunset.
        tap(list, 0);
        custom.findViewById(R.id.searchButton).performClick();
        Intent intent = nextGalleryIntent();
        assertEquals(4, intent.getIntExtra("q_target", -1));
        assertEquals("landscape", intent.getStringExtra("query"));
    }

    @Test
    public void authorHistoryIgnoresRepeatsAndKeepsTheLatestTwenty() {
        // A DeviantArt author store, used through the common SearchHistoryStore type.
        SearchHistoryStore store = new DeviantAuthorHistory(activity);
        // Adds 22 authors, each twice in a row. The repeat adds nothing, and of the 22 only the
        // latest 20 stay, so artist0 and artist1 drop out.
        for (int i = 0; i < 22; i++) {
            SearchResult r = new SearchResult();
            r.author = "artist" + i;
            r.authorName = "Artist " + i;
            store.addEntry(r);
            store.addEntry(r);
        }
        List<SearchHistoryEntry> entries = store.loadEntries();
        assertEquals(20, entries.size());
        // The oldest kept entry comes first; each entry holds the author id in query and the
        // display name in url.
        assertEquals("artist2", entries.get(0).query);
        assertEquals("Artist 2", entries.get(0).url);
        assertEquals("artist21", entries.get(19).query);
        // Each service keeps its own history
        assertTrue(new AuthHistoryStore(activity).loadEntries().isEmpty());
    }
}
