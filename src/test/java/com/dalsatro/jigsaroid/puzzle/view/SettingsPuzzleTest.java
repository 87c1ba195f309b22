/*
 * Checks the puzzle settings screens under Robolectric: how MainActivity opens them, the switch
 * between the simple and detail preference sets, how each list and check box is written to the
 * NewPuzzleSetting preferences, the colour and piece-count dialogs, and in-game editing, where
 * changes go to the AppInstance setting objects instead of to preferences. Which set is shown
 * follows the modeSetting preference, which open writes before building the activity. Rows are
 * tapped through the activity's ListView adapter and list dialogs through the latest AlertDialog,
 * with the main looper idled after each tap. The colour picker is driven by synthetic drags on its
 * three tracks.
 */
package com.dalsatro.jigsaroid.puzzle.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalsatro.jigsaroid.AppInstance;
import com.dalsatro.jigsaroid.MainActivity;
import com.dalsatro.jigsaroid.R;
import com.dalsatro.jigsaroid.puzzle2.NewPuzzleSetting;
import com.dalsatro.jigsaroid.puzzle2.NewPuzzleSettingEx;
import com.dalsatro.jigsaroid.stubs.StoreStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsPuzzleTest {

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** MainActivity's puzzleSettingsButton; returns the activity it starts, set up. */
    private static PuzzleSettingsActivity openFromStart(Class<?> expected) {
        // Registers StoreStandIn before MainActivity is built, as the purchase tests do.
        StoreStandIn.register(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.puzzleSettingsButton).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The class started depends on orientation: the landscape test expects
        // PuzzleSettingsActivityLandscape.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return (PuzzleSettingsActivity) Robolectric.buildActivity(expected.asSubclass(PuzzleSettingsActivity.class), intent).setup().get();
    }

    private static PuzzleSettingsActivity open(boolean simple) {
        // modeSetting true shows the simple screen and false the detail screen, as the first test
        // confirms by switching.
        RuntimeEnvironment.getApplication().getSharedPreferences("NewPuzzleSetting", 0).edit()
                .putBoolean("modeSetting", simple).commit();
        return Robolectric.buildActivity(PuzzleSettingsActivity.class).setup().get();
    }

    /** Taps the row of a preference in the screen's list. */
    public static void clickRow(PreferenceActivity a, String key) {
        ListView list = a.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are matched by identity with the screen's Preference object; performItemClick
            // gets no view and uses the position as id.
            if (adapter.getItem(i) == a.findPreference(key)) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        // Reached when the key has no row on this screen, e.g. puzzleImageQuality on the simple
        // screen.
        throw new AssertionError("no row " + key);
    }

    /** Taps item {@code index} of the list dialog on top. */
    public static void pick(int index) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
        idle();
    }

    private static void choose(PreferenceActivity a, String key, int index) {
        clickRow(a, key);
        pick(index);
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("NewPuzzleSetting", 0);
    }

    @Test
    public void simpleAndDetailScreensFromStartSwitchByModeRow() {
        PuzzleSettingsActivity psa = openFromStart(PuzzleSettingsActivity.class);
        // The simple screen lacks the image quality row, and its mode row offers the detail
        // screen.
        assertNull(psa.findPreference("puzzleImageQuality"));
        assertEquals(psa.getString(R.string.mode_detail_setting_text), psa.findPreference("modeSetting").getTitle());
        // Entry 2 of the thumbnail list stores 0.24f and shows "Small".
        choose(psa, "thumbnailScale", 2);
        assertEquals("Small", psa.findPreference("thumbnailScale").getSummary());
        assertEquals(0.24f, prefs().getFloat("thumbnailScale", 0), 0);

        // Tapping the mode row flips modeSetting to false, finishes this screen and starts a new
        // one.
        clickRow(psa, "modeSetting");
        assertTrue(psa.isFinishing());
        assertFalse(prefs().getBoolean("modeSetting", true));
        Intent next = shadowOf(psa).getNextStartedActivity();
        assertEquals(PuzzleSettingsActivity.class.getName(), next.getComponent().getClassName());
        PuzzleSettingsActivity detail = Robolectric.buildActivity(PuzzleSettingsActivity.class, next).setup().get();
        assertEquals(psa.getString(R.string.mode_simple_setting_text), detail.findPreference("modeSetting").getTitle());
        // The summary carries over because the new screen reads it from the stored preference.
        assertEquals("Small", detail.findPreference("thumbnailScale").getSummary());
        // Entry 3 of the quality list stores the int 1600.
        choose(detail, "puzzleImageQuality", 3);
        assertEquals("Very high (1600 px)", detail.findPreference("puzzleImageQuality").getSummary());
        assertEquals(1600, prefs().getInt("puzzleImageQuality", 0));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeStartOpensLandscapeScreenAndModeSwitchKeepsIt() {
        PuzzleSettingsActivity psa = openFromStart(PuzzleSettingsActivityLandscape.class);
        // In landscape the mode switch restarts the landscape class, not the portrait one.
        clickRow(psa, "modeSetting");
        assertEquals(PuzzleSettingsActivityLandscape.class.getName(),
                shadowOf(psa).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Keys stored as floats; every other list key must be stored as an int. NO_SUMMARY lists rows
     * whose summary is not the chosen entry.
     */
    private static final List<String> FLOAT_KEYS = Arrays.asList("thumbnailScale", "effectVolume", "pieceFrameWidth");
    private static final List<String> NO_SUMMARY = Arrays.asList("fixMargin", "trayHandleArea", "pieceShape", "trayCount");

    /** Every list and check box of the detail screen lands typed as NewPuzzleActivity reads it. */
    @Test
    public void everyDetailChangeLandsWithThePuzzleScreensType() {
        PuzzleSettingsActivity psa = open(false);
        ListAdapter rows = psa.getListView().getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof ListPreference) {
                ListPreference lp = (ListPreference) rows.getItem(i);
                // Picks the last entry of every list row.
                choose(psa, lp.getKey(), lp.getEntries().length - 1);
                String value = lp.getEntryValues()[lp.getEntries().length - 1].toString();
                Object stored = prefs().getAll().get(lp.getKey());
                // The expected value is the entry value parsed as Float or Integer, so a value
                // stored as a string or with the other number type fails equals.
                assertEquals(lp.getKey(), FLOAT_KEYS.contains(lp.getKey()) ? (Object) Float.valueOf(value)
                        : (Object) Integer.valueOf(value), stored);
                if (!NO_SUMMARY.contains(lp.getKey()))
                    assertEquals(lp.getKey(), lp.getEntries()[lp.getEntries().length - 1], lp.getSummary());
            }
        }
        // Check boxes are tapped only after every list holds its last entry.
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof CheckBoxPreference) {
                CheckBoxPreference box = (CheckBoxPreference) rows.getItem(i);
                boolean enabled = box.isEnabled();
                clickRow(psa, box.getKey());
                // An enabled box must store a Boolean equal to its new checked state; a disabled
                // box stores nothing, so its key reads null.
                assertEquals(box.getKey(), enabled ? (Object) box.isChecked() : null, prefs().getAll().get(box.getKey()));
            }
        }
        // Turning multi-touch off left zoom locked; grouping on unlocked the group button.
        assertFalse(psa.findPreference("enableZoomOperation").isEnabled());
        assertTrue(prefs().getBoolean("enableGroupButton", false));
        assertFalse(psa.findPreference("trayHandleArea").isEnabled());
    }

    /** Drags on the picker's track {@code row} (0 hue, 1 saturation, 2 value) to fraction f of its width. */
    private static void drag(DirectColorPickerView picker, int row, float f) {
        // The tracks span 90% of the view's width after the padding, and each takes a third of its
        // height; with height 300 and padding 10, row 1 is touched at y = 10 + 100 × 1.5 = 160.
        int padding = picker.getResources().getDimensionPixelSize(R.dimen.dcp_table_padding);
        int width = (int) (picker.getWidth() * 0.9);
        float y = padding + picker.getHeight() / 3 * (row + 0.5f);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // The press starts mid-track and the move and release land at f; setTarget passes 1.2,
            // past the track's right end, and the test then expects full saturation and value.
            float x = padding + width * (action == MotionEvent.ACTION_DOWN ? 0.5f : f);
            MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
            picker.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** Shows the colour dialog from the screen's row, drawn as its first frame, then focused. */
    static ColorSettingDialog openColors(PuzzleSettingsActivity psa) {
        clickRow(psa, "puzzleColors");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View decor = dialog.getWindow().getDecorView();
        decor.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        ((ShadowViewRootImpl) Shadow.extract(decor.getViewRootImpl())).callWindowFocusChanged(true);
        return (ColorSettingDialog) dialog;
    }

    /** Selects a target and sets it to the full-colour hue at sixth k of the hue track. */
    static void setTarget(ColorSettingDialog dialog, int target, int k) {
        ((Spinner) dialog.findViewById(R.id.targetSpinner)).setSelection(target);
        // Lets the spinner's selection reach the dialog before the picker is dragged.
        idle();
        DirectColorPickerView picker = dialog.findViewById(R.id.colorPickerView);
        drag(picker, 1, 1.2f);
        drag(picker, 2, 1.2f);
        // With full saturation and value, k/6 of the hue track gives HUES[k]: k 0 is red, k 4
        // blue.
        drag(picker, 0, k / 6f);
    }

    private static final int[] HUES = {0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF};
    /**
     * Indexed by spinner target position: target i is given hue i and must be stored under
     * COLOR_KEYS[i].
     */
    private static final String[] COLOR_KEYS = {"colorFreePiece", "colorFixedPiece", "colorActivePiece",
        "colorBackground", "colorTrayFrame", "colorTrayBackground"};

    @Test
    public void colourDialogStoresAllSixOnOkAndNothingOnCancel() {
        PuzzleSettingsActivity psa = open(true);
        ColorSettingDialog dialog = openColors(psa);
        for (int i = 0; i < 6; i++)
            setTarget(dialog, i, i);
        // OK stores all six colours at once.
        dialog.findViewById(R.id.okButton).performClick();
        assertFalse(dialog.isShowing());
        for (int i = 0; i < 6; i++)
            assertEquals(COLOR_KEYS[i], HUES[i], prefs().getInt(COLOR_KEYS[i], 0));

        dialog = openColors(psa);
        setTarget(dialog, 0, 3);
        dialog.findViewById(R.id.cancelButton).performClick();
        assertFalse(dialog.isShowing());
        // Cancel stored nothing: target 0 keeps the red from the first round, not hue 3.
        assertEquals(HUES[0], prefs().getInt("colorFreePiece", 0));
    }

    @Test
    public void inGameChangesGoToTheRunningPuzzleOnly() {
        // With playing true the screen edits these AppInstance objects, so their fields are the
        // values under test.
        NewPuzzleSetting setting = new NewPuzzleSetting();
        setting.thumbnailScale = 0.36f;
        setting.pieceStrokeWidth = 2.0f;
        setting.isEnableMultiTouchOperation = true;
        NewPuzzleSettingEx settingEx = new NewPuzzleSettingEx();
        settingEx.soundEffectVolume = 0.5f;
        AppInstance.getInstance().puzzleSetting = setting;
        AppInstance.getInstance().puzzleSettingEx = settingEx;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PuzzleSettingsActivity.class)
                .putExtra("playing", true);
        ActivityController<PuzzleSettingsActivity> controller =
                Robolectric.buildActivity(PuzzleSettingsActivity.class, intent).setup();
        PuzzleSettingsActivity psa = controller.get();
        // The piece count row is absent in-game, and 0.36 shows as "Medium".
        assertNull(psa.findPreference("pieceRowCount"));
        assertEquals("Medium", psa.findPreference("thumbnailScale").getSummary());

        choose(psa, "thumbnailScale", 2);
        choose(psa, "effectVolume", 0);
        choose(psa, "pieceFrameWidth", 3);
        clickRow(psa, "enableMultiTouchOperation");
        clickRow(psa, "showPieceShadow");
        clickRow(psa, "enableSoundEffect");
        // Entry 2 of thumbnailScale gives 0.24, entry 0 of effectVolume 1.0, and entry 3 of
        // pieceFrameWidth 4.0.
        assertEquals(0.24f, setting.thumbnailScale, 0);
        assertEquals(1.0f, settingEx.soundEffectVolume, 0);
        assertEquals(4.0f, setting.pieceStrokeWidth, 0);
        assertFalse(setting.isEnableMultiTouchOperation);
        assertFalse(psa.findPreference("enableZoomOperation").isEnabled());
        // Turning the shadow on also sets its width to 12.
        assertTrue(setting.isShowPieceShadow);
        assertEquals(12, setting.shadowWidth);
        assertTrue(settingEx.enableSoundEffect);

        ColorSettingDialog dialog = openColors(psa);
        setTarget(dialog, 3, 4);
        dialog.findViewById(R.id.okButton).performClick();
        assertEquals(HUES[4], setting.puzzleBackgroundColor);
        // In-game edits leave the preferences empty.
        assertTrue(prefs().getAll().isEmpty());

        // Recreated (rotation), the screen still edits the running puzzle.
        psa = controller.recreate().get();
        // After recreation the summary still comes from the edited setting object.
        assertEquals("Small", psa.findPreference("thumbnailScale").getSummary());
        // Without a running puzzle's setting, an in-game settings screen finishes at once.
        AppInstance.getInstance().puzzleSetting = null;
        assertTrue(Robolectric.buildActivity(PuzzleSettingsActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void pieceCountSeekBarAndSimpleListStoreRowCount() {
        PuzzleSettingsActivity psa = open(false);
        clickRow(psa, "pieceRowCount");
        PieceCountDialog dialog = (PieceCountDialog) ShadowDialog.getLatestDialog();
        SeekBar bar = dialog.findViewById(R.id.pieceCountSeekBar);
        // The bar opens at progress 6 with max 27; progress 17 shows and, on OK, stores 20 rows.
        assertEquals(6, bar.getProgress());
        assertEquals(27, bar.getMax());
        bar.setProgress(17);
        assertEquals("20 rows", ((TextView) dialog.findViewById(R.id.pieceCountSample)).getText().toString());
        dialog.findViewById(R.id.okButton).performClick();
        assertEquals(20, prefs().getInt("pieceRowCount", 0));
        assertEquals("20 rows", psa.findPreference("pieceRowCount").getSummary());
        // Cancel after moving the bar leaves the stored 20.
        clickRow(psa, "pieceRowCount");
        bar.setProgress(0);
        dialog.findViewById(R.id.cancelButton).performClick();
        assertEquals(20, prefs().getInt("pieceRowCount", 0));

        // The simple screen shows the same stored count, and its list entry 3 stores 12.
        psa = open(true);
        assertEquals("20 rows", psa.findPreference("pieceRowCount").getSummary());
        choose(psa, "pieceRowCount", 3);
        assertEquals(12, prefs().getInt("pieceRowCount", 0));
        assertEquals("12 rows", psa.findPreference("pieceRowCount").getSummary());
    }

    @Test
    public void pieceShapeRowsShowTheirIcons() {
        PuzzleSettingsActivity psa = open(true);
        clickRow(psa, "pieceShape");
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        ListAdapter adapter = list.getAdapter();
        // Five shapes, each row showing the drawable piece_shape_icon_i and the matching name from
        // piece_shape_list.
        assertEquals(5, adapter.getCount());
        for (int i = 0; i < 5; i++) {
            View row = adapter.getView(i, null, list);
            int icon = psa.getResources().getIdentifier("piece_shape_icon_" + i, "drawable", psa.getPackageName());
            assertEquals(icon, shadowOf(((ImageView) row.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
            assertEquals(psa.getResources().getStringArray(R.array.piece_shape_list)[i],
                    ((TextView) row.findViewById(R.id.text)).getText().toString());
        }
        pick(2);
        // The shape is stored as the picked index, as an int.
        assertEquals(2, prefs().getInt("pieceShape", 0));
    }
}
