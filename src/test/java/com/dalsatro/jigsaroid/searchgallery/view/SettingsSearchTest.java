package com.dalsatro.jigsaroid.searchgallery.view;

import static com.dalsatro.jigsaroid.puzzle.view.SettingsPuzzleTest.clickRow;
import static com.dalsatro.jigsaroid.puzzle.view.SettingsPuzzleTest.idle;
import static com.dalsatro.jigsaroid.puzzle.view.SettingsPuzzleTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsatro.jigsaroid.AppInstance;
import com.dalsatro.jigsaroid.MainActivity;
import com.dalsatro.jigsaroid.PasswordDialog;
import com.dalsatro.jigsaroid.R;
import com.dalsatro.jigsaroid.stubs.StoreStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsSearchTest {
    /**
     * Every preference file checked here belongs to this application, so the helpers and the
     * screen under test share one store.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Only openFromStart sets this, so searchButtonVisibility works only after openFromStart has
     * run in the same test.
     */
    private ActivityController<MainActivity> main;

    private SearchSettings openFromStart() {
        StoreStandIn.register(app);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        main.get().findViewById(R.id.searchSettingsButton).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SearchSettings.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SearchSettings.class, intent).setup().get();
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE; this is the file the settings screen writes and the
     * searchers read.
     */
    private SharedPreferences search() {
        return app.getSharedPreferences("searchSetting", 0);
    }

    private static final Account ANN = new Account("ann@example.com", "com.google");

    /**
     * Two accounts have type com.google and one has com.other, and only ANN gets an "lh2" token.
     * The picker therefore lists the two Google accounts, "Add account" and an unset row: four
     * rows, with carl left out.
     */
    private void addAccounts() {
        shadowOf(AccountManager.get(app)).addAccount(ANN);
        shadowOf(AccountManager.get(app)).addAccount(new Account("bob@example.com", "com.google"));
        shadowOf(AccountManager.get(app)).addAccount(new Account("carl@example.com", "com.other"));
        AccountManager.get(app).setAuthToken(ANN, "lh2", "token-ann");
    }

    @Test
    public void searchSettingsFromStartStoreWhatTheSearchersRead() {
        // A stored count of 16 appears as "15" in the list preference, as the next assert expects.
        search().edit().putInt("itemCount", 16).commit();
        SearchSettings settings = openFromStart();
        assertEquals("15", ((android.preference.ListPreference) settings.findPreference("item_count_pref")).getValue());
        // Picking entry 2 here makes both the int "itemCount" and getItemCount report 30. Each
        // checkbox row below is clicked once, after which lowsize is expected on and echomode and
        // hide_mature off.
        clickRow(settings, "item_count_pref");
        pick(2);
        clickRow(settings, "picasa_size_pref");
        pick(0);
        clickRow(settings, "picasa_thumbnail_lowsize");
        clickRow(settings, "picasa_echomode");
        clickRow(settings, "deviant_hide_mature");
        assertEquals(30, search().getInt("itemCount", 0));
        assertEquals(30, SearchSettings.getItemCount(settings));
        assertEquals("640", search().getString("picasa_size_pref", null));
        assertTrue(search().getBoolean("picasa_thumbnail_lowsize", false));
        assertFalse(search().getBoolean("picasa_echomode", true));
        assertFalse(search().getBoolean("deviant_hide_mature", true));
    }

    /**
     * Asserts that the picker shown is an AccountPickerDialog before its list is returned, so a
     * different dialog fails here rather than at a later lookup.
     */
    private ListView openPicker(SearchSettings settings) {
        clickRow(settings, "picasa_account_pref");
        assertTrue(ShadowDialog.getLatestDialog() instanceof AccountPickerDialog);
        return ShadowDialog.getLatestDialog().findViewById(R.id.listView);
    }

    @Test
    public void accountPickerSetsAddsAndUnsetsTheGoogleAccount() {
        addAccounts();
        SearchSettings settings = openFromStart();
        // The summary is this format plus a status suffix: "-" while no account is set, "signed
        // in" once a token has been fetched.
        String summary = settings.getString(R.string.picasa_account_pref_summary, "%s");
        assertEquals(String.format(summary, "not set") + "-", settings.findPreference("picasa_account_pref").getSummary());

        ListView list = openPicker(settings);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("bob@example.com", list.getAdapter().getItem(1));
        assertEquals("Add account", list.getAdapter().getItem(2));
        // Row 0 is ann. The idle lets the token fetch finish before the stored name, AppInstance's
        // token and the summary are checked.
        list.performItemClick(null, 0, 0);
        idle();
        assertEquals("ann@example.com", app.getSharedPreferences("accountPref", 0).getString("picasaAccountName", null));
        assertEquals("token-ann", AppInstance.getInstance().authToken);
        assertEquals(String.format(summary, "ann@example.com") + "signed in",
                settings.findPreference("picasa_account_pref").getSummary());

        // The add-account screen is started from the application, so its Intent is read from the
        // application's shadow rather than the activity's.
        openPicker(settings).performItemClick(null, 2, 2);
        assertEquals(Settings.ACTION_ADD_ACCOUNT, shadowOf(app).getNextStartedActivity().getAction());

        // Row 3 clears everything row 0 set: the stored name, the token and the signed-in summary.
        openPicker(settings).performItemClick(null, 3, 3);
        assertNull(app.getSharedPreferences("accountPref", 0).getString("picasaAccountName", null));
        assertNull(AppInstance.getInstance().authToken);
        assertEquals(String.format(summary, "not set") + "-", settings.findPreference("picasa_account_pref").getSummary());
    }

    @Test
    public void tokenNeedingApprovalIsFetchedAfterTheApprovalScreen() {
        addAccounts();
        // With a com.google authenticator registered and no token stored for bob, picking bob is
        // expected to start an approval screen (request code 0) instead of setting a token.
        shadowOf(AccountManager.get(app)).addAuthenticator("com.google");
        SearchSettings settings = openFromStart();
        openPicker(settings).performItemClick(null, 1, 1);
        idle();
        ShadowActivity.IntentForResult approval = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(0, approval.requestCode);
        assertNull(AppInstance.getInstance().authToken);
        // The token must exist before the result is delivered, because the fetch that follows
        // RESULT_OK is what reads it.
        AccountManager.get(app).setAuthToken(new Account("bob@example.com", "com.google"), "lh2", "token-bob");
        shadowOf(settings).receiveResult(approval.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals("token-bob", AppInstance.getInstance().authToken);
    }

    @Test
    public void appStartFetchesTheTokenOfTheStoredAccount() {
        addAccounts();
        // Only the account name is stored; the test expects MainActivity's start alone to fetch
        // ann's token, without the settings screen.
        app.getSharedPreferences("accountPref", 0).edit().putString("picasaAccountName", "ann@example.com").commit();
        StoreStandIn.register(app);
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertEquals("token-ann", AppInstance.getInstance().authToken);
    }

    private PasswordDialog submit(SearchSettings settings, String first, String second) {
        // The dialog is returned so callers can check whether it is still showing, since it stays
        // open after rejected input.
        PasswordDialog dialog = (PasswordDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.inputPasswordEdit)).setText(first);
        ((EditText) dialog.findViewById(R.id.reEnterPasswordEdit)).setText(second);
        dialog.findViewById(R.id.okButton).performClick();
        idle();
        return dialog;
    }

    private int[] searchButtonVisibility() {
        // Cycling the lifecycle makes MainActivity apply the hide setting again. Result index i
        // matches ids[i], so index 0 is imageSearchButton.
        main.pause().stop().restart().start().resume();
        idle();
        int[] ids = {R.id.imageSearchButton, R.id.picasaSearchButton, R.id.webbrowserButton,
            R.id.flickrButton, R.id.deviantartButton, R.id.purchaseButton};
        int[] result = new int[ids.length];
        for (int i = 0; i < ids.length; i++)
            result[i] = main.get().findViewById(ids[i]).getVisibility();
        return result;
    }

    @Test
    public void passwordHidesAndShowsTheStartScreensSearchButtons() {
        SearchSettings settings = openFromStart();
        CheckBoxPreference hide = (CheckBoxPreference) settings.findPreference("hide_internet_search");
        // Clicking the unchecked box does not check it; it only opens the password dialog, and the
        // box is checked once a matching pair is accepted.
        clickRow(settings, "hide_internet_search");
        assertFalse(hide.isChecked());
        PasswordDialog dialog = submit(settings, "1234", "1234");
        assertFalse(dialog.isShowing());
        assertTrue(hide.isChecked());
        assertTrue(search().getBoolean("hide_internet_search", false));
        // All six buttons, including purchaseButton, are expected INVISIBLE rather than GONE.
        int i = View.INVISIBLE;
        assertEquals(java.util.Arrays.toString(new int[] {i, i, i, i, i, i}),
                java.util.Arrays.toString(searchButtonVisibility()));

        clickRow(settings, "hide_internet_search");
        assertTrue(hide.isChecked());
        // While the box is checked, a wrong first entry is rejected with password_notmatch_message
        // and the dialog stays open; the second field is left empty.
        dialog = submit(settings, "4321", "");
        assertTrue(dialog.isShowing());
        assertEquals(settings.getString(R.string.password_notmatch_message),
                ((TextView) dialog.findViewById(R.id.messageText)).getText().toString());
        EditText input = dialog.findViewById(R.id.inputPasswordEdit);
        // To unlock, only the first field has to match the stored "1234", and the keyboard's Done
        // action submits just as the OK button does.
        input.setText("1234");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(hide.isChecked());
        assertFalse(search().getBoolean("hide_internet_search", true));
        assertEquals(View.VISIBLE, searchButtonVisibility()[0]);
    }

    @Test
    public void newPasswordNeedsFourMatchingDigitsAboveZero() {
        SearchSettings settings = openFromStart();
        clickRow(settings, "hide_internet_search");
        // Three digits, all zeros and a mismatched pair are each rejected with
        // invalid_password_message when a new password is set. This differs from unlocking, where
        // a wrong entry shows password_notmatch_message.
        for (String[] bad : new String[][] {{"123", "123"}, {"0000", "0000"}, {"1234", "1243"}}) {
            PasswordDialog dialog = submit(settings, bad[0], bad[1]);
            assertTrue(bad[0], dialog.isShowing());
            assertEquals(settings.getString(R.string.invalid_password_message),
                    ((TextView) dialog.findViewById(R.id.messageText)).getText().toString());
        }
        PasswordDialog dialog = (PasswordDialog) ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.inputPasswordEdit);
        input.setText("0012");
        // Next on the first field only moves focus to the second field; it does not submit, so the
        // dialog stays open.
        input.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.reEnterPasswordEdit).hasFocus());
        // Cancelling leaves the box unchecked, writes no "hide_internet_search" key and stores no
        // password.
        dialog.findViewById(R.id.cancelButton).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(((CheckBoxPreference) settings.findPreference("hide_internet_search")).isChecked());
        assertFalse(search().contains("hide_internet_search"));
        assertNull(app.getSharedPreferences("passwordSetting", 0).getString("password", null));
        // "0012" is four digits above zero: accepted.
        clickRow(settings, "hide_internet_search");
        assertFalse(submit(settings, "0012", "0012").isShowing());
        // The password is kept as the string "0012", leading zeros included.
        assertEquals("0012", app.getSharedPreferences("passwordSetting", 0).getString("password", null));
    }
}
