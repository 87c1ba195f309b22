/*
 * Creates and versions the SQLite file holding save_table, a twelve-column table of saved puzzles.
 * onUpgrade adds the two columns that later schema versions introduced. onOpen counts the table's
 * columns on every open and tries to add the same two columns when the count is not twelve.
 */
package com.dalsatro.jigsaroid.puzzle2.save;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class SaveDatabaseHelper extends SQLiteOpenHelper {
    public SaveDatabaseHelper(Context ctx) {
        // Schema version 3 is what triggers onUpgrade for files created at versions 1 or 2.
        super(ctx, "jigsaroid_save.db", null, 3);
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE save_table  ( _id INTEGER PRIMARY KEY AUTOINCREMENT , save_name TEXT, thumbnail_bmp BLOB , srcimage_bmp BLOB , srcimage_path TEXT, save_data BLOB, row_count INTEGER, column_count INTEGER, free_piece_count INTEGER, screen_orientation INTEGER, toolbar_position INTEGER, timestamp INTEGER )");
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public final void onOpen(SQLiteDatabase db) {
        boolean hasAllColumns = true;
        super.onOpen(db);
        Cursor cursor = db.rawQuery("PRAGMA table_info('save_table')", null);
        int columnCount = 0;
        if (cursor.moveToFirst()) {
            do {
                columnCount++;
            } while (cursor.moveToNext());
        }
        // The table has twelve columns when it is fully current; any other count is treated as
        // possibly missing srcimage_path or toolbar_position.
        if (columnCount != 12) {
            hasAllColumns = false;
        }
        cursor.close();
        if (!hasAllColumns) {
            try {
                // If a column already exists, SQLite rejects the ALTER. The catch prints it and
                // moves on, so the second column is still attempted.
                db.execSQL("ALTER TABLE save_table  ADD srcimage_path TEXT DEFAULT '';");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                db.execSQL("ALTER TABLE save_table  ADD toolbar_position INTEGER DEFAULT 0;");
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version 1 file gets both columns, for example oldVersion 1 runs both ALTERs, and a
        // version 2 file gets only toolbar_position.
        if (oldVersion < 2) {
            db.execSQL("ALTER TABLE save_table  ADD srcimage_path TEXT DEFAULT '';");
        }
        if (oldVersion < 3) {
            db.execSQL("ALTER TABLE save_table  ADD toolbar_position INTEGER DEFAULT 0;");
        }
    }
}
