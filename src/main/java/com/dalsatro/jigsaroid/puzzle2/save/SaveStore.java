/*
 * Stores puzzle saves in save_table through SaveDatabaseHelper. The source image of a new save is
 * kept in a private file named after its row id, and the file's path goes in srcimage_path. Each
 * public method opens the database from the helper and closes it in finally. insertSave and
 * deleteSave keep the row and the image file in step inside a transaction. loadAllSaves returns
 * the light metadata of every save, newest first, using SortEntry and TimestampComparator. getSave
 * and loadSrcImage fetch the heavy blobs for one id.
 */
package com.dalsatro.jigsaroid.puzzle2.save;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public final class SaveStore {
    /**
     * Used to reach the app's private files directory for the source image files.
     */
    private Context context;
    private SaveDatabaseHelper dbHelper;

    public SaveStore(Context ctx) {
        this.dbHelper = new SaveDatabaseHelper(ctx);
        this.context = ctx;
    }

    /**
     * Writes the image to the app's files directory, named with the decimal row id; for example,
     * id 42 becomes "<filesDir>/42". MODE_PRIVATE replaces any existing file. Returns the
     * absolute path, or null when writing fails.
     */
    private String writeSrcImageFile(long saveId, byte[] imageBytes) {
        String fileName = String.valueOf(saveId);
        String filePath = this.context.getFilesDir() + "/" + fileName;
        FileOutputStream fos = null;
        try {
            fos = this.context.openFileOutput(fileName, Context.MODE_PRIVATE);
            fos.write(imageBytes);
            fos.flush();
            return filePath;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e2) {
                }
            }
        }
    }

    /**
     * Returns the stored path for the id. It is null when no row matches, when the column is null,
     * or when the query throws. deleteSave calls this before deleting the row, while the path can
     * still be read.
     */
    private static String querySrcImagePath(SQLiteDatabase db, long saveId) {
        Cursor cursor = null;
        String filePath = null;
        String[] selectionArgs = { String.valueOf(saveId) };
        try {
            cursor = db.query("save_table", new String[] { "srcimage_path" }, "_id=?", selectionArgs, null, null, null);
            if (cursor.moveToFirst()) {
                int filePathColIdx = cursor.getColumnIndex("srcimage_path");
                filePath = cursor.getString(filePathColIdx);
            }
            return filePath;
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The buffer is sized from File.length() cast to int and filled by one read call. A missing or
     * unreadable file surfaces as an IOException and yields null.
     */
    private static byte[] readFileBytes(String sourcePath) {
        File sourceFile = new File(sourcePath);
        BufferedInputStream bis = null;
        try {
            byte[] ret = new byte[(int) sourceFile.length()];
            bis = new BufferedInputStream(new FileInputStream(sourceFile));
            bis.read(ret);
            return ret;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e2) {
                }
            }
        }
    }

    /**
     * Blob and path come from one query. A query exception is printed, and the method carries on
     * with whatever was read. For example, an empty blob with a path of "<filesDir>/7" reads that
     * file. A non-empty blob is returned as is, even when a path is also set.
     */
    private static byte[] querySrcImageBytes(SQLiteDatabase db, long saveId) {
        Cursor cursor = null;
        byte[] imageBytes = null;
        String filePath = null;
        String[] selectionArgs = { String.valueOf(saveId) };
        try {
            cursor = db.query("save_table", new String[] { "_id", "srcimage_bmp", "srcimage_path" }, "_id=?", selectionArgs, null, null, null);
            if (cursor.moveToFirst()) {
                int imageBmpColIdx = cursor.getColumnIndex("srcimage_bmp");
                int imagePathColIdx = cursor.getColumnIndex("srcimage_path");
                imageBytes = cursor.getBlob(imageBmpColIdx);
                filePath = cursor.getString(imagePathColIdx);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Newer saves keep the source image in a file instead of the blob column
        return (imageBytes == null || imageBytes.length == 0) && !TextUtils.isEmpty(filePath)
                ? readFileBytes(filePath) : imageBytes;
    }

    /**
     * Returns the save_data blob, or null when no row matches or the query throws.
     */
    private static byte[] querySaveData(SQLiteDatabase db, long saveId) {
        Cursor cursor = null;
        byte[] saveData = null;
        String[] selectionArgs = { String.valueOf(saveId) };
        try {
            cursor = db.query("save_table", new String[] { "_id", "save_data" }, "_id=?", selectionArgs, null, null, null);
            if (cursor.moveToFirst()) {
                int saveDataColIdx = cursor.getColumnIndex("save_data");
                saveData = cursor.getBlob(saveDataColIdx);
            }
            return saveData;
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the new row id, or -1 when any step fails. srcimage_bmp is never written here, so a
     * new save's image lives only in its file.
     */
    public final long insertSave(SaveRecord record) {
        long rowId = -1;
        boolean isTransactionSuccess = true;
        SQLiteDatabase db = null;
        try {
            db = this.dbHelper.getWritableDatabase();
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("save_name", record.saveName);
            values.put("thumbnail_bmp", record.thumbnailBmp);
            values.put("save_data", record.saveData);
            values.put("row_count", Integer.valueOf(record.rowCount));
            values.put("column_count", Integer.valueOf(record.columnCount));
            values.put("free_piece_count", Integer.valueOf(record.freePieceCount));
            values.put("screen_orientation", Integer.valueOf(record.screenOrientation));
            values.put("toolbar_position", Integer.valueOf(record.toolbarPosition));
            values.put("timestamp", Long.valueOf(record.timestamp));
            // The row is inserted before the image is written because the generated id is needed
            // to name the image file.
            long newId = db.insert("save_table", null, values);
            // The file write happens inside the open transaction. On failure, the transaction is
            // never marked successful, so endTransaction in finally rolls back the inserted row.
            String filePath = writeSrcImageFile(newId, record.srcImage);
            if (filePath != null) {
                values.clear();
                values.put("srcimage_path", filePath);
                // An update count of zero also leaves the transaction unmarked, which rolls back
                // the insert.
                int updatedCount = db.update("save_table", values, "_id=?", new String[] { String.valueOf(newId) });
                if (updatedCount > 0) {
                    db.setTransactionSuccessful();
                } else {
                    isTransactionSuccess = false;
                }
            } else {
                isTransactionSuccess = false;
            }
            if (isTransactionSuccess) {
                rowId = newId;
            }
            return rowId;
        } catch (SQLiteException e) {
            return -1;
        } finally {
            if (db != null) {
                // endTransaction commits only if setTransactionSuccessful was called; otherwise it
                // rolls back. The inTransaction check avoids ending a transaction that was never
                // begun, for example when opening the database threw.
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                db.close();
            }
        }
    }

    /**
     * Returns an empty list for an empty table and null when a SQLiteException occurs before the
     * list is built.
     */
    public final ArrayList loadAllSaves() {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        ArrayList retList = null;
        try {
            db = this.dbHelper.getWritableDatabase();
            // save_data, srcimage_bmp and srcimage_path are left out, so each record's saveData
            // and srcImage stay null until getSave or loadSrcImage fetch them.
            cursor = db.query("save_table", new String[] { "_id", "save_name", "thumbnail_bmp", "row_count", "column_count", "free_piece_count", "screen_orientation", "toolbar_position", "timestamp" }, null, null, null, null, null);
            int recordSize = cursor.getCount();
            SaveRecord[] records = new SaveRecord[recordSize];
            // Each entry pairs a record's cursor position with its timestamp, so only the small
            // entries are sorted and the records are then picked through index.
            SortEntry[] sortEntries = new SortEntry[recordSize];
            int recIndex = 0;
            if (cursor.moveToFirst()) {
                int IDColIdx = cursor.getColumnIndex("_id");
                int saveNameColIdx = cursor.getColumnIndex("save_name");
                int thumbBmpColIdx = cursor.getColumnIndex("thumbnail_bmp");
                int rowCountColIdx = cursor.getColumnIndex("row_count");
                int columnCountColIdx = cursor.getColumnIndex("column_count");
                int freePieceCountColIdx = cursor.getColumnIndex("free_piece_count");
                int screenOriColIdx = cursor.getColumnIndex("screen_orientation");
                int toolbarPosColIdx = cursor.getColumnIndex("toolbar_position");
                int timestampColIdx = cursor.getColumnIndex("timestamp");
                do {
                    SaveRecord record = new SaveRecord();
                    record.id = cursor.getLong(IDColIdx);
                    record.saveName = cursor.getString(saveNameColIdx);
                    record.thumbnailBmp = cursor.getBlob(thumbBmpColIdx);
                    record.rowCount = cursor.getInt(rowCountColIdx);
                    record.columnCount = cursor.getInt(columnCountColIdx);
                    record.freePieceCount = cursor.getInt(freePieceCountColIdx);
                    record.screenOrientation = cursor.getInt(screenOriColIdx);
                    record.toolbarPosition = cursor.getInt(toolbarPosColIdx);
                    record.timestamp = cursor.getLong(timestampColIdx);
                    records[recIndex] = record;
                    SortEntry entry = new SortEntry();
                    entry.index = recIndex;
                    entry.timestamp = record.timestamp;
                    sortEntries[recIndex] = entry;
                    recIndex++;
                } while (cursor.moveToNext());
            }
            // Sorts newest first, and the object sort keeps equal timestamps in cursor order. For
            // example, timestamps 100, 300, 200 at indices 0, 1, 2 sort to indices 1, 2, 0.
            Arrays.sort(sortEntries, new TimestampComparator());
            retList = new ArrayList(recordSize);
            int i = 0;
            while (i < recordSize) {
                retList.add(records[sortEntries[i].index]);
                i++;
            }
            return retList;
        } catch (SQLiteException e) {
            return retList;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Only the thumbnail, save data, free piece count and timestamp are rewritten; name, grid
     * size, orientation, toolbar position and the image are left as stored. Returns the number of
     * rows updated, or 0 when none match or a SQLiteException occurs.
     */
    public final int updateSave(SaveRecord record) {
        SQLiteDatabase db = null;
        try {
            db = this.dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            String[] args = { String.valueOf(record.id) };
            values.put("thumbnail_bmp", record.thumbnailBmp);
            values.put("save_data", record.saveData);
            values.put("free_piece_count", Integer.valueOf(record.freePieceCount));
            values.put("timestamp", Long.valueOf(record.timestamp));
            return db.update("save_table", values, "_id=?", args);
        } catch (SQLiteException e) {
            return 0;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Returns the number of rows deleted, or 0 when nothing was deleted, the image file could not
     * be removed, or a SQLiteException occurred before the delete.
     */
    public final int deleteSave(long saveId) {
        int ret = 0;
        SQLiteDatabase db = null;
        try {
            db = this.dbHelper.getWritableDatabase();
            db.beginTransaction();
            String filePath = querySrcImagePath(db, saveId);
            ret = db.delete("save_table", "_id=?", new String[] { String.valueOf(saveId) });
            if (ret > 0) {
                if (!TextUtils.isEmpty(filePath)) {
                    boolean removed = true;
                    File imageFile = new File(filePath);
                    // An image file that no longer exists leaves removed true, so the row deletion
                    // still commits.
                    if (imageFile.isFile()) {
                        removed = imageFile.delete();
                    }
                    // Roll back the row deletion when the image file could not be removed
                    if (!removed) {
                        // The caller gets 0 here even though delete reported a row, matching the
                        // rolled-back state.
                        return 0;
                    }
                }
                db.setTransactionSuccessful();
            }
            return ret;
        } catch (SQLiteException e) {
            // ret keeps the count from delete if the exception came after it, but the transaction
            // is ended in finally without having been marked successful.
            return ret;
        } finally {
            if (db != null) {
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                db.close();
            }
        }
    }

    /**
     * Only srcImage and saveData are filled; id and the other fields keep their defaults. An
     * unknown id gives a record with both fields null. A null record comes back only when a
     * SQLiteException escapes, such as when opening the database fails.
     */
    public final SaveRecord getSave(long saveId) {
        SQLiteDatabase db = null;
        SaveRecord retRec = new SaveRecord();
        try {
            db = this.dbHelper.getWritableDatabase();
            retRec.srcImage = querySrcImageBytes(db, saveId);
            retRec.saveData = querySaveData(db, saveId);
            return retRec;
        } catch (SQLiteException e) {
            return null;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Same image lookup as getSave, without the save data. It also returns null on
     * IllegalStateException.
     */
    public final byte[] loadSrcImage(long saveId) {
        SQLiteDatabase db = null;
        try {
            db = this.dbHelper.getWritableDatabase();
            return querySrcImageBytes(db, saveId);
        } catch (IllegalStateException e) {
            return null;
        } catch (SQLiteException e) {
            return null;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }
}
