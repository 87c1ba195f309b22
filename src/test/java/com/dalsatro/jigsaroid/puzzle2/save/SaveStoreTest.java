/*
 * Tests SaveStore against a real database and the app's files directory. Each saved image is kept
 * in a file named after its row id. The tests cover insert and read-back, updates that keep the
 * grid, ordering by timestamp, deletion when the image file is already gone and rollback when the
 * image cannot be written. They also cover upgrading tables that older schema versions created.
 * record builds a SaveRecord from a timestamp and a row count: the second byte of srcImage is the
 * row count and the free count is rows * 4, so two saves can be told apart.
 */
package com.dalsatro.jigsaroid.puzzle2.save;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SaveStoreTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * For example, record(1000L, 3) is named "s1000", has srcImage {2, 3}, 3 rows, 4 columns and
     * 12 free pieces.
     */
    private static SaveRecord record(long timestamp, int rows) {
        SaveRecord record = new SaveRecord();
        record.saveName = "s" + timestamp;
        record.thumbnailBmp = new byte[] {1};
        record.srcImage = new byte[] {2, (byte) rows};
        record.saveData = new byte[] {3};
        record.rowCount = rows;
        record.columnCount = 4;
        record.freePieceCount = rows * 4;
        record.screenOrientation = 2;
        record.toolbarPosition = 2;
        record.timestamp = timestamp;
        return record;
    }

    @Test
    public void updateKeepsTheGridAndReordersAndDeleteToleratesAMissingImage() {
        SaveStore store = new SaveStore(app);
        long first = store.insertSave(record(1000L, 3));
        long second = store.insertSave(record(2000L, 5));
        assertArrayEquals(new byte[] {2, 3}, store.getSave(first).srcImage);

        // An update writes thumbnail, data, free count and time only.
        SaveRecord update = record(3000L, 9);
        update.id = first;
        update.freePieceCount = 7;
        update.saveData = new byte[] {4};
        // The update asks for 9 rows, but rowCount stays 3; its timestamp of 3000 is newer than
        // the second save's 2000, so loadAllSaves, which puts the newest first, now lists the
        // first save ahead of the second.
        assertEquals(1, store.updateSave(update));
        List<SaveRecord> saves = store.loadAllSaves();
        assertEquals(first, saves.get(0).id);
        assertEquals(3, saves.get(0).rowCount);
        assertEquals(7, saves.get(0).freePieceCount);
        assertEquals(second, saves.get(1).id);
        assertArrayEquals(new byte[] {4}, store.getSave(first).saveData);

        // A row whose image file is already gone is still deleted.
        assertTrue(new File(app.getFilesDir(), String.valueOf(second)).delete());
        assertEquals(1, store.deleteSave(second));
        // The second delete finds no row and returns 0.
        assertEquals(0, store.deleteSave(second));
        assertEquals(1, store.loadAllSaves().size());
    }

    @Test
    public void failedImageWriteRollsTheInsertBack() {
        // The next row id names a directory, so the image file cannot be written.
        assertTrue(new File(app.getFilesDir(), "1").mkdirs());
        SaveStore store = new SaveStore(app);
        // insertSave returns -1 and leaves no row behind.
        assertEquals(-1, store.insertSave(record(1000L, 3)));
        assertTrue(store.loadAllSaves().isEmpty());
    }

    /** The table as schema version 1 made it (no srcimage_path, no toolbar_position) or 2. */
    private void oldDatabase(int version) {
        // The table is written straight into the database file that SaveStore opens, and
        // setVersion stores the old schema version so that SaveStore upgrades it.
        File path = app.getDatabasePath("jigsaroid_save.db");
        path.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
        db.execSQL("CREATE TABLE save_table ( _id INTEGER PRIMARY KEY AUTOINCREMENT , save_name TEXT, thumbnail_bmp BLOB , srcimage_bmp BLOB , "
                + (version == 2 ? "srcimage_path TEXT, " : "")
                + "save_data BLOB, row_count INTEGER, column_count INTEGER, free_piece_count INTEGER, screen_orientation INTEGER, timestamp INTEGER )");
        ContentValues values = new ContentValues();
        values.put("save_name", "old");
        // The image lives only in the srcimage_bmp blob; no path column is filled.
        values.put("srcimage_bmp", new byte[] {7, 7});
        values.put("save_data", new byte[] {8});
        values.put("row_count", 6);
        values.put("screen_orientation", 1);
        values.put("timestamp", 500L);
        db.insert("save_table", null, values);
        db.setVersion(version);
        db.close();
    }

    @Test
    public void olderSchemasAreUpgradedAndKeepTheirBlobImages() {
        for (int version = 1; version <= 2; version++) {
            // The database is deleted on each pass, so every schema version starts from one old
            // row.
            app.deleteDatabase("jigsaroid_save.db");
            oldDatabase(version);
            SaveStore store = new SaveStore(app);
            List<SaveRecord> saves = store.loadAllSaves();
            assertEquals(1, saves.size());
            assertEquals(6, saves.get(0).rowCount);
            // The toolbar column added by the upgrade reads 0 for the old row, while loadSrcImage
            // still returns the blob.
            assertEquals(0, saves.get(0).toolbarPosition);
            assertArrayEquals(new byte[] {7, 7}, store.loadSrcImage(saves.get(0).id));
            long added = store.insertSave(record(600L, 2));
            assertTrue(added > 0);
            // The new save (timestamp 600) sorts ahead of the old one (500) and keeps the
            // toolbarPosition it was written with.
            assertEquals(2, ((SaveRecord) store.loadAllSaves().get(0)).toolbarPosition);
        }
    }
}
