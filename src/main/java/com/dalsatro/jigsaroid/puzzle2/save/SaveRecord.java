/*
 * Plain holder for one save_table row's values, passed between SaveStore and its callers.
 */
package com.dalsatro.jigsaroid.puzzle2.save;

public final class SaveRecord {
    public int columnCount;
    public int freePieceCount;
    public long id;
    public int rowCount;
    public byte[] saveData;
    public String saveName;
    public int screenOrientation;
    public byte[] srcImage;
    public byte[] thumbnailBmp;
    public int toolbarPosition;
    public long timestamp;
}
