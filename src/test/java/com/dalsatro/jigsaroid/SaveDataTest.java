/*
 * Exercises saving puzzles end to end under Robolectric: setUp writes a small blue PNG, a puzzle
 * is started through SelectOrientationActivity, pieces are dragged into place with synthetic
 * touches, and saves are written, listed from MainActivity's save list, reopened, updated, deleted
 * and resumed from a background temp save. AsyncTask work is routed to a paused executor, so
 * settle alternates between the main looper and that executor until neither has work left; open
 * and saveFromMenu call it before returning. Private fields of NewPuzzleActivity and its operator
 * are read through ReflectionHelpers to compare piece positions across a save and a reload.
 * Assertions check both the SaveStore rows and the image file named after each save id in the
 * app's files directory.
 */
package com.dalsatro.jigsaroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsatro.jigsaroid.puzzle2.NewPuzzleActivity;
import com.dalsatro.jigsaroid.puzzle2.PieceSet;
import com.dalsatro.jigsaroid.puzzle2.logic.NewPuzzleOperator;
import com.dalsatro.jigsaroid.puzzle2.save.SaveRecord;
import com.dalsatro.jigsaroid.puzzle2.save.SaveStore;
import com.dalsatro.jigsaroid.stubs.StoreStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Saving, listing, reopening, deleting and resuming puzzles, driven through the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class SaveDataTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Collects AsyncTask work and runs it only when settle calls runAll, so each test decides when
     * background saves and loads happen.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    private File image;

    @Before
    public void setUp() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(background);
        StoreStandIn.register(app);
        // A 3 x 2 puzzle in portrait, the thumbnail hidden so it does not catch touches, and no
        // startup notice on the main screen.
        app.getSharedPreferences("NewPuzzleSetting", 0).edit().putInt("pieceRowCount", 2)
                .putBoolean("thumbnailDefaultVisibility", false).putInt("puzzleOrientation", 3)
                .putBoolean("showStartupDialog", false).putInt("udpateNoticeVersion", 46).commit();
        // A 300 by 400 bitmap, taller than wide, serves as the source image of every puzzle
        // started here.
        image = new File(app.getFilesDir(), "picture.png");
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        FileOutputStream out = new FileOutputStream(image);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    private void settle() {
        // A background task's result is posted back to the main looper, which may queue further
        // background work, so the loop repeats until a round of runAll executes nothing; the final
        // idle handles what the last tasks posted.
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (background.runAll() > 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The image goes to SelectOrientationActivity as MainActivity.openImage hands it on. */
    private ActivityController<NewPuzzleActivity> newPuzzle() {
        Intent intent = new Intent(app, SelectOrientationActivity.class).putExtra("imagePath", image.getPath())
                .putExtra("imageOrientation", 0).putExtra("toolbarPosition", 1);
        SelectOrientationActivity select = Robolectric.buildActivity(SelectOrientationActivity.class, intent).setup().get();
        // Setting up SelectOrientationActivity starts NewPuzzleActivity, and that started intent
        // is what the test opens.
        return open(shadowOf(select).getNextStartedActivity());
    }

    private ActivityController<NewPuzzleActivity> open(Intent intent) {
        // Fails early when the intent targets any other activity.
        assertEquals(NewPuzzleActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<NewPuzzleActivity> controller = Robolectric.buildActivity(NewPuzzleActivity.class, intent).setup();
        settle();
        return controller;
    }

    private static List<PieceSet> sets(NewPuzzleActivity puzzle) {
        // Reads the operator's private pieceSets list; its order is the stacking order.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(puzzle, "puzzleOperator"), "pieceSets");
    }

    /** Each set's state and place, in stacking order. */
    private static String pieces(NewPuzzleActivity puzzle) {
        StringBuilder text = new StringBuilder();
        for (PieceSet set : sets(puzzle))
            text.append(set.pieceCount).append('@').append(set.centerX).append(',').append(set.centerY).append(' ');
        return text.toString();
    }

    private static void touch(NewPuzzleActivity puzzle, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        // Calls onTouch directly with the activity's surfaceView, bypassing view dispatch, so
        // touches reach the puzzle even without layout.
        puzzle.onTouch(ReflectionHelpers.getField(puzzle, "surfaceView"), event);
        event.recycle();
    }

    private static int remaining(NewPuzzleActivity puzzle) {
        return ((NewPuzzleOperator) ReflectionHelpers.getField(puzzle, "puzzleOperator")).countRemainingTiles();
    }

    /** Drags the topmost loose set from its centre onto its place. */
    private static void fixPiece(NewPuzzleActivity puzzle) {
        int remaining = remaining(puzzle);
        List<PieceSet> sets = sets(puzzle);
        // The last set in the list is taken as the topmost one.
        PieceSet set = sets.get(sets.size() - 1);
        int[] offset = ReflectionHelpers.getField(ReflectionHelpers.getField(puzzle, "puzzleOperator"), "originOffset");
        float scale = ReflectionHelpers.getField(puzzle, "displayScale");
        // The target is the set's pivot shifted by the operator's origin offset and multiplied by
        // the display scale, e.g. pivotX 50, offset 10 and scale 2 give x = 120; the press starts
        // at the set's centre scaled the same way.
        float x = (set.pivotX + offset[0]) * scale;
        float y = (set.pivotY + offset[1]) * scale;
        touch(puzzle, MotionEvent.ACTION_DOWN, set.centerX * scale, set.centerY * scale);
        touch(puzzle, MotionEvent.ACTION_MOVE, x, y);
        touch(puzzle, MotionEvent.ACTION_UP, x, y);
        // Each drag must fix exactly one piece, which also keeps completePuzzle's loop from
        // spinning without progress.
        assertEquals(remaining - 1, remaining(puzzle));
    }

    private static void completePuzzle(NewPuzzleActivity puzzle) {
        while (remaining(puzzle) > 0)
            fixPiece(puzzle);
    }

    /** The intent SaveDataListDialog builds for a portrait save. */
    private Intent loadIntent(long id) {
        // loadSave 2 is the value a save-list click sends, as the first test asserts, while 3 is
        // sent by the temp-save resume.
        return new Intent(app, NewPuzzleActivity.class).putExtra("windowOrientation", 1)
                .putExtra("loadSave", 2).putExtra("saveDataId", id).putExtra("toolbarPosition", 1);
    }

    private long saveFromMenu() {
        NewPuzzleActivity puzzle = newPuzzle().get();
        shadowOf(puzzle).clickMenuItem(R.id.save_and_close);
        settle();
        // Takes the first row, which callers rely on being the only save at that point.
        return ((SaveRecord) new SaveStore(app).loadAllSaves().get(0)).id;
    }

    private static String alertMessage() {
        return shadowOf(latestAlert()).getMessage().toString();
    }

    private static void back(NewPuzzleActivity puzzle) {
        // Sends a down and an up, as a real key press delivers them.
        puzzle.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        puzzle.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private MainActivity mainScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only idles the main looper; no background work runs here.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static ListView openSaveList(MainActivity main) {
        main.findViewById(R.id.loadDataButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SaveDataListDialog && dialog.isShowing());
        ListView list = dialog.findViewById(R.id.saveListView);
        // Builds the list's child views so getChildAt returns rows.
        shadowOf(list).populateItems();
        return list;
    }

    private static AlertDialog latestAlert() {
        // Callers use this only after an action that shows an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void saveAndCloseThenReopenFromListKeepsThePieces() {
        NewPuzzleActivity puzzle = newPuzzle().get();
        // Fixing one piece first makes the save differ from a fresh puzzle; with six pieces, five
        // stay free, which freePieceCount must show.
        fixPiece(puzzle);
        String before = pieces(puzzle);
        shadowOf(puzzle).clickMenuItem(R.id.save_and_close);
        settle();
        assertEquals(app.getString(R.string.finish_save), ShadowToast.getTextOfLatestToast());
        assertTrue(puzzle.isFinishing());

        List<SaveRecord> saves = new SaveStore(app).loadAllSaves();
        assertEquals(1, saves.size());
        SaveRecord save = saves.get(0);
        assertEquals(1, save.screenOrientation);
        assertEquals(1, save.toolbarPosition);
        assertEquals(save.rowCount * save.columnCount - 1, save.freePieceCount);
        // The source image is stored as a file named by the save id.
        assertTrue(new File(app.getFilesDir(), String.valueOf(save.id)).isFile());

        MainActivity main = mainScreen();
        ListView list = openSaveList(main);
        View row = list.getChildAt(0);
        // The row text is save_data_info formatted with rows, columns, their product and the
        // free-piece count.
        assertEquals(app.getString(R.string.save_data_info, save.rowCount, save.columnCount,
                save.rowCount * save.columnCount, save.freePieceCount),
                ((TextView) row.findViewById(R.id.saveInfo)).getText().toString());
        list.performItemClick(row, 0, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(2, next.getIntExtra("loadSave", 0));
        assertEquals(save.id, next.getLongExtra("saveDataId", -1));
        NewPuzzleActivity reopened = open(next).get();
        assertEquals(before, pieces(reopened));

        // A puzzle loaded from a save updates its row: Back asks (dialog 9), Save writes.
        fixPiece(reopened);
        back(reopened);
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        saves = new SaveStore(app).loadAllSaves();
        assertEquals(1, saves.size());
        // The same id with one fewer free piece shows the existing row was updated rather than a
        // second one inserted.
        assertEquals(save.id, saves.get(0).id);
        assertEquals(save.freePieceCount - 1, saves.get(0).freePieceCount);
        assertTrue(reopened.isFinishing());
    }

    @Test
    public void saveListShowsNewestFirstAndContextMenuDeletesRowAndImage() {
        SaveStore store = new SaveStore(app);
        // insertSave returns the new row's id; only the timestamps differ, 1000 and 2000.
        long older = store.insertSave(record(1000L));
        long newer = store.insertSave(record(2000L));
        MainActivity main = mainScreen();
        ListView list = openSaveList(main);
        assertEquals(2, list.getAdapter().getCount());
        // Newer timestamp first, and each row view carries its SaveRecord as its tag.
        assertEquals(newer, ((SaveRecord) list.getChildAt(0).getTag()).id);
        assertEquals(older, ((SaveRecord) list.getChildAt(1).getTag()).id);

        list.getChildAt(0).performLongClick();
        // A long click opens a context menu as an AlertDialog whose item 0 deletes the row.
        shadowOf(latestAlert()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        List<SaveRecord> saves = store.loadAllSaves();
        assertEquals(1, saves.size());
        assertEquals(older, saves.get(0).id);
        // Deleting also removes the image file named by the id and drops the row from the open
        // adapter.
        assertFalse(new File(app.getFilesDir(), String.valueOf(newer)).exists());
        assertEquals(1, list.getAdapter().getCount());
    }

    private SaveRecord record(long timestamp) {
        // Builds a record with one-byte blobs and a 3 by 2 grid, enough for insertSave and the
        // list rows in this test.
        SaveRecord record = new SaveRecord();
        record.thumbnailBmp = new byte[] {1};
        record.srcImage = new byte[] {2};
        record.saveData = new byte[] {3};
        record.rowCount = 3;
        record.columnCount = 2;
        record.timestamp = timestamp;
        return record;
    }

    @Test
    public void finishingALoadedPuzzleDeletesItsSave() {
        // Back on a new puzzle asks (dialog 8); its neutral button saves.
        NewPuzzleActivity puzzle = newPuzzle().get();
        back(puzzle);
        latestAlert().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        settle();
        long id = ((SaveRecord) new SaveStore(app).loadAllSaves().get(0)).id;

        // Loads the save just written and places every piece, so Back now finds a completed puzzle
        // that came from a save.
        NewPuzzleActivity loaded = open(loadIntent(id)).get();
        completePuzzle(loaded);
        back(loaded);
        // Back on that puzzle shows a dialog with a "don't ask again" check box and an OK button.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ((CheckBox) ask.findViewById(R.id.checkBox)).setChecked(true);
        ask.findViewById(R.id.okButton).performClick();
        // OK removes the save row and its image file, finishes the puzzle, and stores the check
        // box as removeSaveWithoutConfirm.
        assertTrue(new SaveStore(app).loadAllSaves().isEmpty());
        assertFalse(new File(app.getFilesDir(), String.valueOf(id)).exists());
        assertTrue(loaded.isFinishing());
        SharedPreferences prefs = app.getSharedPreferences("NewPuzzleSetting", 0);
        assertTrue(prefs.getBoolean("removeSaveWithoutConfirm", false));

        // With "don't ask again" stored, the next finished save goes at once.
        loaded = open(loadIntent(saveFromMenu())).get();
        completePuzzle(loaded);
        back(loaded);
        assertTrue(new SaveStore(app).loadAllSaves().isEmpty());
        assertTrue(loaded.isFinishing());
        // The latest dialog is still the earlier one, now dismissed, so no new question was shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backgroundTempSaveIsResumedFromTheMainScreen() throws Exception {
        ActivityController<NewPuzzleActivity> controller = newPuzzle();
        fixPiece(controller.get());
        String before = pieces(controller.get());
        // Pausing, stopping and saving instance state makes the puzzle start TempSaveService with
        // its data.
        controller.pause().stop().saveInstanceState(new Bundle());
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(TempSaveService.class.getName(), start.getComponent().getClassName());
        // The service must be declared in the manifest for the system to resolve it.
        assertNotNull(app.getPackageManager().resolveService(start, 0));
        TempSaveService service = Robolectric.buildService(TempSaveService.class, start).create()
                .startCommand(0, 1).get();
        // The service writes on a TempSaveThread, so the test waits for every such thread before
        // checking that the service stopped itself, the temp_savedata file and the :state flag.
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread instanceof TempSaveThread)
                thread.join();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(new File(app.getFilesDir(), "temp_savedata").isFile());
        SharedPreferences temp = app.getSharedPreferences("pref_tempsave", 0);
        assertTrue(temp.getBoolean(":state", false));

        MainActivity main = mainScreen();
        // With :state set, the main screen opens TempSaveResumeDialog by itself.
        Dialog resume = ShadowDialog.getLatestDialog();
        assertTrue(resume instanceof TempSaveResumeDialog && resume.isShowing());
        resume.findViewById(R.id.tempdateResumeButton).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(3, next.getIntExtra("loadSave", 0));
        NewPuzzleActivity resumed = open(next).get();
        assertEquals(before, pieces(resumed));
        // Resuming clears the flag, so the main screen will not offer the same temp save again.
        assertFalse(temp.getBoolean(":state", true));
    }

    @Test
    public void discardingTheTempSaveAsksFirst() {
        // Sets the temp-save state through AppInstance directly, so the main screen offers a
        // resume without any puzzle having been played.
        AppInstance.saveTempSaveState(-1, 1, 1);
        mainScreen();
        Dialog resume = ShadowDialog.getLatestDialog();
        assertTrue(resume instanceof TempSaveResumeDialog && resume.isShowing());
        // Cancel hides the resume dialog and asks for confirmation in an alert.
        resume.findViewById(R.id.tempdateCancelButton).performClick();
        assertFalse(resume.isShowing());
        // Cancel in dialog 17 brings the resume dialog back.
        latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(resume.isShowing());
        resume.findViewById(R.id.tempdateCancelButton).performClick();
        // Confirming the discard clears :state and leaves the resume dialog closed.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.getSharedPreferences("pref_tempsave", 0).getBoolean(":state", true));
        assertFalse(resume.isShowing());
    }

    @Test
    public void brokenOrMissingSavesShowTheirErrors() throws Exception {
        // No save has id 99, so loading ends in the broken-data message and the activity finishes
        // after OK.
        NewPuzzleActivity missing = open(loadIntent(99)).get();
        assertEquals(app.getString(R.string.fail_to_load_puzzle_brokendata), alertMessage());
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(missing.isFinishing());

        long id = saveFromMenu();
        // The row is kept but its image file is removed, which gives the broken-image message
        // instead.
        assertTrue(new File(app.getFilesDir(), String.valueOf(id)).delete());
        open(loadIntent(id));
        assertEquals(app.getString(R.string.fail_to_load_puzzle_brokenimage), alertMessage());

        // Three bytes that cannot be read as a temp save; loadSave 3 with no saveDataId loads from
        // this file.
        FileOutputStream out = app.openFileOutput("temp_savedata", 0);
        out.write(new byte[] {1, 2, 3});
        out.close();
        open(new Intent(app, NewPuzzleActivity.class).putExtra("windowOrientation", 1).putExtra("loadSave", 3));
        assertEquals(app.getString(R.string.fail_to_load_tempsave_puzzle), alertMessage());
    }
}
