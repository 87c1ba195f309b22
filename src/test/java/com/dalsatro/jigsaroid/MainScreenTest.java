/*
 * Exercises MainActivity end to end under Robolectric. It covers the first-run and update notices
 * and the settings they write, picking a picture from the gallery or camera and the
 * SelectOrientationActivity intent that follows, the browser and menu actions, and the two ad
 * banners. Each test seeds the NewPuzzleSetting preferences, often with pastFirstRun so that no
 * notice appears, and builds the activity with start. It then acts through clicks, menu selections
 * or delivered activity results. Started intents, shown dialogs and toasts are read back from
 * Robolectric's shadows, and MediaRows answers content queries for picked Uris.
 */
package com.dalsatro.jigsaroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.dalsatro.jigsaroid.searchgallery.view.GalleryScreenTest.MediaStandIn;
import com.dalsatro.jigsaroid.stubs.StoreStandIn;
import com.google.android.gms.ads.AdView;

import net.nend.android.NendAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

/** The main screen's jobs: first run, picture sources, browser search, options menu and banner. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Prefix of picked image Uris; once a provider is registered under the authority media, these
     * Uris resolve to it.
     */
    private static final String MEDIA = "content://media/external/images/media/";
    /**
     * Kept so the ads test can drive pause, resume and destroy on the same activity; start
     * replaces it on every call.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void registerStore() {
        // The store is cleared and registered again on the application before any activity is
        // built.
        StoreStandIn.clear();
        StoreStandIn.register(RuntimeEnvironment.getApplication());
    }

    private static SharedPreferences settings() {
        // Mode 0 is MODE_PRIVATE; the tests read and write the same settings file whose values the
        // activity writes and reads.
        return RuntimeEnvironment.getApplication().getSharedPreferences("NewPuzzleSetting", 0);
    }

    private static void pastFirstRun() {
        // Marks the startup notice as declined and stores notice version 46, the value the
        // activity itself writes, so a later start shows neither the startup notice nor the update
        // notice.
        settings().edit().putBoolean("showStartupDialog", false).putInt("udpateNoticeVersion", 46).commit();
    }

    private MainActivity start() {
        // setup runs create, start and resume; each call builds a new activity and replaces
        // controller and activity.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Dialogs posted during startup appear only once the main looper is drained.
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted() {
        // Removes the intent it returns from the shadow's record, so repeated calls return
        // different intents and end at null.
        return shadowOf(activity).getNextStartedActivity();
    }

    private void assertView(String uri) {
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(uri, intent.getDataString());
    }

    /**
     * Checks the hand-off to SelectOrientationActivity: path, orientation in degrees and toolbar
     * position; the -1 defaults make a missing extra fail.
     */
    private void assertOpened(String path, int orientation, int toolbarPosition) {
        Intent open = nextStarted();
        assertEquals(SelectOrientationActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(path, open.getStringExtra("imagePath"));
        assertEquals(orientation, open.getIntExtra("imageOrientation", -1));
        assertEquals(toolbarPosition, open.getIntExtra("toolbarPosition", -1));
    }

    private void select(int itemId) {
        // A PopupMenu supplies an empty Menu for onCreateOptionsMenu to fill, so items can be
        // selected without an action bar.
        Menu menu = new PopupMenu(activity, null).getMenu();
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertTrue(activity.onOptionsItemSelected(menu.findItem(itemId)));
        // Drains the looper so that any dialog opened by the item has appeared.
        idle();
    }

    @Test
    public void firstRun_startupNoticeWritesDefaults_neverShowStoresFalse() {
        // Nothing is stored beforehand, so the startup notice is shown.
        start();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice instanceof StartupDialog);
        notice.findViewById(R.id.okButton).performClick();
        idle();
        assertFalse(notice.isShowing());
        // Closing writes the first-run defaults but, unticked, keeps the notice for next time.
        assertEquals(46, settings().getInt("udpateNoticeVersion", 0));
        assertEquals(9, settings().getInt("pieceRowCount", 0));
        assertEquals(1, settings().getInt("toolbarPosition", 0));
        assertTrue(settings().getBoolean("pieceRotate", false));
        assertFalse(settings().contains("showStartupDialog"));

        // A second start on the same preferences shows the notice again, because the key was never
        // written.
        start();
        notice = ShadowDialog.getLatestDialog();
        assertTrue(notice instanceof StartupDialog);
        ((CheckBox) notice.findViewById(R.id.checkBox)).setChecked(true);
        notice.findViewById(R.id.okButton).performClick();
        idle();
        assertFalse(settings().getBoolean("showStartupDialog", true));

        // Clears the dialog record so that a null latest dialog proves the third start showed
        // nothing, neither the startup notice nor the update notice.
        ShadowDialog.reset();
        start();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void olderNoticeVersion_updateNoticeOkStoresVersionThenOffersTempSave() {
        // A stored notice version of 30, below 46, makes the activity show the update notice; the
        // startup notice is off.
        settings().edit().putBoolean("showStartupDialog", false).putInt("udpateNoticeVersion", 30).commit();
        // Saves a temp-save state, so there is something to offer for resuming after the notice.
        AppInstance.saveTempSaveState(5, 1, 1);
        start();
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.msg_latest_update), shadowOf(update).getMessage().toString());
        // At first only the update notice is shown; the resume dialog waits until the notice is
        // closed with OK.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(update.isShowing());
        // OK raises the stored version to 46, the value that pastFirstRun uses to keep the notice
        // away.
        assertEquals(46, settings().getInt("udpateNoticeVersion", 0));
        assertTrue(ShadowDialog.getLatestDialog() instanceof TempSaveResumeDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Plays the media provider behind the picker's Uri: row 7 has a file path, 8 and 9 none. */
    public static class MediaRows extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor has only the requested columns; RowBuilder.add with a column name skips
            // columns not in the projection, so a query for only one of the two columns still
            // works.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Row 7 yields a file path and orientation 90; any other id, as 8 and 9 are used here,
            // yields a null path and orientation 180.
            boolean hasPath = uri.getLastPathSegment().equals("7");
            cursor.newRow().add(MediaStore.Images.Media.DATA, hasPath ? "/sdcard/DCIM/pic.jpg" : null)
                    .add(MediaStore.Images.Media.ORIENTATION, hasPath ? 90 : 180);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        /**
         * Only queries matter to these tests; inserts return null, and deletes and updates change
         * nothing.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Intent pick() {
        activity.findViewById(R.id.openLocalGalleryButton).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());
        assertEquals("image/*", started.intent.getType());
        return started.intent;
    }

    private void pickResult(int resultCode, Intent data) {
        // Each call clicks the gallery button again, so every delivered result answers a fresh
        // pick request with request code 1.
        shadowOf(activity).receiveResult(pick(), resultCode, data);
        idle();
    }

    @Test
    public void gallery_rowWithFilePathOpensImage() {
        // The provider is registered under the authority of the MEDIA Uris before the activity
        // starts.
        Robolectric.buildContentProvider(MediaRows.class).create("media");
        pastFirstRun();
        // Toolbar position 2 is stored so the test can see the saved setting, not the default of
        // 1, reach the opened intent.
        settings().edit().putInt("toolbarPosition", 2).commit();
        start();
        pickResult(Activity.RESULT_OK, new Intent().setData(Uri.parse(MEDIA + 7)));
        // Path and orientation come from row 7 of MediaRows.
        assertOpened("/sdcard/DCIM/pic.jpg", 90, 2);
    }

    @Test
    public void gallery_contentWithoutPathIsCopiedThenOpened() throws Exception {
        Robolectric.buildContentProvider(MediaRows.class).create("media");
        byte[] bytes = {1, 2, 3, 4, 5};
        // AsyncTask work runs synchronously, so the copy is complete once the result has been
        // delivered.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        pastFirstRun();
        start();
        // Supplies the bytes that the content resolver returns when the activity opens Uri 8 for
        // reading.
        shadowOf(activity.getContentResolver()).registerInputStream(Uri.parse(MEDIA + 8),
                new ByteArrayInputStream(bytes));
        pickResult(Activity.RESULT_OK, new Intent().setData(Uri.parse(MEDIA + 8)));
        // Row 8 has no file path, so the content is copied to picked_image in the app's files
        // directory. That copy opens with row 8's orientation, 180, and the default toolbar
        // position, 1.
        String copy = new File(activity.getFilesDir(), "picked_image").getPath();
        assertOpened(copy, 180, 1);
        // The copy matches the source byte for byte.
        assertTrue(Arrays.equals(bytes, Files.readAllBytes(new File(copy).toPath())));
    }

    @Test
    public void gallery_noDataErrorOrUnreadableShowToast_cancelIsSilent() {
        Robolectric.buildContentProvider(MediaRows.class).create("media");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        pastFirstRun();
        start();
        String missed = activity.getString(R.string.missed_open_image);
        // RESULT_OK without data shows a toast.
        pickResult(Activity.RESULT_OK, new Intent());
        assertEquals(1, ShadowToast.shownToastCount());
        // A result that is neither OK nor cancelled, such as RESULT_FIRST_USER, also shows a
        // toast; cancelling leaves the count at 2.
        pickResult(Activity.RESULT_FIRST_USER, null);
        assertEquals(2, ShadowToast.shownToastCount());
        pickResult(Activity.RESULT_CANCELED, null);
        assertEquals(2, ShadowToast.shownToastCount());
        // No path, and the Uri cannot be read: the task opens null.
        pickResult(Activity.RESULT_OK, new Intent().setData(Uri.parse(MEDIA + 9)));
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals(missed, ShadowToast.getTextOfLatestToast());
        // The last start is the picker: nothing was opened.
        assertEquals(Intent.ACTION_PICK, nextStarted().getAction());
    }

    /**
     * Clicks the camera button and checks the capture request: request code 2 and
     * ACTION_IMAGE_CAPTURE. The pending Uri must be a file named camera_ plus an 8-digit and a
     * 6-digit group in a com.dalsatro.jigsaroid folder, and EXTRA_OUTPUT must be a media Uri.
     */
    private Intent capture() {
        activity.findViewById(R.id.cameraButton).performClick();
        idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2, started.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        Uri output = AppInstance.getInstance().getPendingUri();
        assertTrue(output.getPath().matches(".*/com\\.dalsatro\\.jigsaroid/camera_\\d{8}_\\d{6}\\.jpg"));
        // the folder is made first, so the platform can create the file and hand the capture app
        // its media Uri
        assertTrue(new File(output.getPath()).getParentFile().isDirectory());
        // The capture app receives the media Uri MEDIA + 1, not the file path that the activity
        // holds as its pending Uri.
        assertEquals(Uri.parse(MEDIA + 1), started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        return started.intent;
    }

    @Test
    public void camera_companionAppCapturesAndOpensWithExifRotation() throws Exception {
        // With the companion package installed, the camera button targets that package directly
        // instead of offering the download dialog.
        PackageInfo companion = new PackageInfo();
        companion.packageName = "com.dalsatro.remotecamera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(companion);
        Robolectric.buildContentProvider(MediaStandIn.class).create("media");
        pastFirstRun();
        start();
        Intent intent = capture();
        assertEquals("com.dalsatro.remotecamera", intent.getPackage());

        // The capture app writes a JPEG whose EXIF orientation is 6 (rotate 90).
        File file = new File(AppInstance.getInstance().getPendingUri().getPath());
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE1, 0, 34,
                'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8, 0, 1,
                1, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0, (byte) 0xFF, (byte) 0xD9});
        out.close();
        // The result data is null: the activity finds the picture through its pending Uri and
        // takes the rotation from the file's EXIF, giving orientation 90 with the default toolbar
        // position 1.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        assertOpened(file.getPath(), 90, 1);
    }

    @Test
    public void camera_withoutCompanion_downloadDialogThenAnyCaptureApp() {
        // No companion package is installed and camera_app is unset, so each click shows the
        // download dialog.
        Robolectric.buildContentProvider(MediaStandIn.class).create("media");
        pastFirstRun();
        start();
        View camera = activity.findViewById(R.id.cameraButton);
        camera.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DownloadCameraDialog);
        // Download opens remotecamera_uri with ACTION_VIEW and closes the dialog.
        dialog.findViewById(R.id.downloadButton).performClick();
        assertView(activity.getString(R.string.remotecamera_uri));
        assertFalse(dialog.isShowing());

        camera.performClick();
        // Later starts a capture request with no package, so any capture app may answer, and it
        // stores nothing.
        ShadowDialog.getLatestDialog().findViewById(R.id.laterButton).performClick();
        Intent later = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, later.getAction());
        assertNull(later.getPackage());
        assertFalse(settings().contains("camera_app"));

        camera.performClick();
        // No thanks stores camera_app as 1 and still starts a capture request.
        ShadowDialog.getLatestDialog().findViewById(R.id.noThanksButton).performClick();
        assertEquals(1, settings().getInt("camera_app", 0));
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());

        // camera_app 1: any capture app, no dialog.
        ShadowDialog.reset();
        assertNull(capture().getPackage());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void webBrowserButton_opensImageSearch() {
        pastFirstRun();
        start();
        activity.findViewById(R.id.webbrowserButton).performClick();
        // The browser button opens the configured image-search URL with ACTION_VIEW.
        assertView(activity.getString(R.string.google_image_search_url));
    }

    @Test
    public void menu_clearHistoryNoticeAndPrivacyPolicy() {
        pastFirstRun();
        start();
        // The history preferences hold one author history per service; two are seeded so the test
        // can see that clearing removes both.
        SharedPreferences history = activity.getSharedPreferences("history", 0);
        history.edit().putString("authHistory", "a\tA\n").putString("flickrAuthHistory", "b\tB\n").commit();
        select(R.id.clear_history_menu);
        // After clearing, the history file has no entries at all.
        assertTrue(history.getAll().isEmpty());

        select(R.id.notice_menu);
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        String text = shadowOf(notice).getMessage().toString();
        // The notice item shows one dialog whose message holds both the update text and the
        // startup text.
        assertTrue(text.contains(activity.getString(R.string.msg_latest_update)));
        assertTrue(text.contains(activity.getString(R.string.startup_dialog_message)));
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(notice.isShowing());

        select(R.id.privacy_policy_menu);
        // The privacy policy item opens its URI with ACTION_VIEW.
        assertView(activity.getString(R.string.privacy_policy));
    }

    @Test
    public void menu_aboutShowsVersionAndOpensLinks() {
        pastFirstRun();
        start();
        select(R.id.about_menu);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about instanceof AboutDialog);
        // Version name as shown in the dialog; the contact test expects the same 4.6 in the copied
        // info.
        assertEquals("4.6", ((TextView) about.findViewById(R.id.versionName)).getText().toString());

        about.findViewById(R.id.rateAppButton).performClick();
        assertView(activity.getString(R.string.app_market_uri));
        about.findViewById(R.id.tweetButton).performClick();
        assertTrue(nextStarted().getDataString().startsWith("https://twitter.com/intent/tweet?text="));

        // Buttons and URIs are paired by index, and each click must open the matching URI with
        // ACTION_VIEW. performClick also fires on hidden buttons, so the GONE entries are checked
        // too.
        int[] buttons = {R.id.jigsaroidButton, R.id.nocinociButton, R.id.decodecoButton,
                R.id.blanklockButton, R.id.wifirabiButton, R.id.bluetoothbearButton,
                R.id.volumedogButton, R.id.threegmonkeyButton, R.id.remotecameraButton};
        int[] uris = {R.string.jigsaroid_uri, R.string.nocinoci_uri, R.string.decodeco_uri,
                R.string.blanklock_uri, R.string.wifirabi_uri, R.string.bluetoothbear_uri,
                R.string.volumedog_uri, R.string.threegmonkey_uri, R.string.remotecamera_uri};
        for (int i = 0; i < buttons.length; i++) {
            about.findViewById(buttons[i]).performClick();
            assertView(activity.getString(uris[i]));
        }
        // Its own entry, and outside Japan the Japan-only apps, are hidden.
        assertEquals(View.GONE, about.findViewById(R.id.jigsaroidButton).getVisibility());
        assertEquals(View.GONE, about.findViewById(R.id.decodecoButton).getVisibility());
        assertEquals(View.VISIBLE, about.findViewById(R.id.nocinociButton).getVisibility());
    }

    @Test
    public void menu_helpLoadsMainHelpPage_japaneseHelpInJapan() throws Exception {
        pastFirstRun();
        start();
        select(R.id.help_menu);
        WebView web = ShadowDialog.getLatestDialog().findViewById(R.id.webView);
        // Help opens a dialog whose WebView loads the bundled main help page.
        assertEquals("file:///android_asset/help/main_help_top.html", shadowOf(web).getLastLoadedUrl());
        // Opening the asset proves the page exists, since AssetManager.open throws when it is
        // missing.
        activity.getAssets().open("help/main_help_top.html").close();

        // Switching to Japanese in Japan before a new start makes help load from help_ja.
        RuntimeEnvironment.setQualifiers("ja-rJP");
        start();
        select(R.id.help_menu);
        web = ShadowDialog.getLatestDialog().findViewById(R.id.webView);
        assertEquals("file:///android_asset/help_ja/main_help_top.html", shadowOf(web).getLastLoadedUrl());
        activity.getAssets().open("help_ja/main_help_top.html").close();
    }

    @Test
    public void menu_contactWebCopiesDeviceInfo_mailAddsItWhenTicked() {
        pastFirstRun();
        start();
        select(R.id.contact_menu);
        Dialog contact = ShadowDialog.getLatestDialog();
        assertTrue(contact instanceof ContactDialog);

        // The web button opens the comment page and also copies device information to the
        // clipboard, which a toast confirms.
        contact.findViewById(R.id.webButton).performClick();
        assertView(activity.getString(R.string.app_url_comment));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String info = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The copied text includes the version label followed by the version name.
        assertTrue(info.contains(activity.getString(R.string.application_version) + ": 4.6"));
        assertEquals(activity.getString(R.string.copy_info_to_clipboard), ShadowToast.getTextOfLatestToast());

        contact.findViewById(R.id.mailButton).performClick();
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(activity.getString(R.string.mail_uri), mail.getDataString());
        // While the info box is unticked, the mail intent carries no body.
        assertFalse(mail.hasExtra(Intent.EXTRA_TEXT));
        ((CheckBox) contact.findViewById(R.id.infoCheckBox)).setChecked(true);
        contact.findViewById(R.id.mailButton).performClick();
        // Once ticked, the body is exactly the text the web button copied.
        assertEquals(info, nextStarted().getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Builds a resolvable picker entry whose activity class is the package name plus .Pick, so it
     * matches the ComponentName given for the preferred activity.
     */
    private static ResolveInfo picker(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Pick";
        return info;
    }

    @Test
    public void menu_clearDefaultGallery_detailsOfDefaultPickerElseToast() {
        pastFirstRun();
        start();
        // With no preferred picker for ACTION_PICK, the item only shows a toast and starts
        // nothing.
        select(R.id.clear_default_gallery);
        assertEquals(activity.getString(R.string.msg_no_default_gallery_app), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        PackageManager pm = activity.getPackageManager();
        Intent pickIntent = new Intent(Intent.ACTION_PICK).setType("image/*");
        // Two pickers can handle the pick intent and one is made preferred; the item then opens
        // the app details settings of that preferred package.
        shadowOf(pm).addResolveInfoForIntent(pickIntent, picker("com.example.photos"));
        shadowOf(pm).addResolveInfoForIntent(pickIntent, picker("com.example.gallery"));
        IntentFilter filter = new IntentFilter(Intent.ACTION_PICK);
        pm.addPreferredActivity(filter, 0, null, new ComponentName("com.example.gallery", "com.example.gallery.Pick"));
        select(R.id.clear_default_gallery);
        Intent details = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.example.gallery", details.getDataString());
    }

    /**
     * Returns the first NendAdView among adLayout's children, or null if there is none.
     */
    private NendAdView nend() {
        ViewGroup layout = activity.findViewById(R.id.adLayout);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof NendAdView)
                return (NendAdView) layout.getChildAt(i);
        }
        return null;
    }

    @Test
    public void ads_admobBannerFollowsActivity_nendOnFailure() {
        pastFirstRun();
        start();
        // This AdView records lifecycle calls in its state field, so the test can compare them
        // with the activity's own.
        AdView admob = activity.findViewById(R.id.admob);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adLayout).getVisibility());
        assertEquals(View.VISIBLE, admob.getVisibility());
        assertEquals(View.GONE, nend().getVisibility());
        assertEquals("loaded", admob.state);
        // Outside Japan it is always AdMob.
        for (int i = 0; i < 20; i++) {
            // Each call may choose the banner again; all twenty leave AdMob visible.
            activity.updatePurchaseViews();
            assertEquals(View.VISIBLE, admob.getVisibility());
        }

        // Pausing and resuming the activity are passed on to the banner.
        controller.pause();
        assertEquals("paused", admob.state);
        controller.resume();
        assertEquals("resumed", admob.state);

        admob.listener.a(3);
        assertEquals(View.GONE, admob.getVisibility());
        assertEquals(View.VISIBLE, nend().getVisibility());

        // Destroying the activity is passed on to the banner too.
        controller.pause().stop().destroy();
        assertEquals("destroyed", admob.state);
    }

    @Test
    @Config(qualifiers = "ja-rJP")
    public void ads_japanShowsNendToo_admobWhenNendFails() {
        // The ja-rJP qualifier makes Japan the default locale for this test.
        assertEquals(Locale.JAPAN, Locale.getDefault());
        pastFirstRun();
        start();
        AdView admob = activity.findViewById(R.id.admob);
        // Half the banners go to nend: 60 tries all missing it would be a 1 in 10^18 chance.
        for (int i = 0; i < 60 && nend().getVisibility() != View.VISIBLE; i++)
            activity.updatePurchaseViews();
        assertEquals(View.VISIBLE, nend().getVisibility());
        assertEquals(View.GONE, admob.getVisibility());

        nend().listener.f();
        assertEquals(View.VISIBLE, admob.getVisibility());
        assertEquals(View.GONE, nend().getVisibility());
        assertEquals("loaded", admob.state);
    }
}
