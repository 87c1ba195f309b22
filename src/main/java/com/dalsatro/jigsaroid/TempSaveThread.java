/*
 * A background thread that writes puzzle state from a Bundle into the private file temp_savedata
 * with Java serialization. It then records where to resume in AppInstance and stops the
 * TempSaveService that created it. run clears the old record first and writes a new one only when
 * the file write succeeds, so a failed write leaves no record. The service is stopped whether or
 * not the write worked.
 */
package com.dalsatro.jigsaroid;

import android.content.Context;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

final class TempSaveThread extends Thread {
    private Bundle bundle;
    private Context context;

    /**
     * Copied from the bundle during the write, so that run can pass them to AppInstance.
     */
    private long saveDataId;
    private int toolbarPosition;
    private int windowOrientation;
    private TempSaveService service;

    private boolean writeTempSaveData() {
        boolean result = false;

        // A null bundle returns false without opening the file, so an existing file is left as it
        // was.
        if (this.bundle == null) {
            return result;
        }

        FileOutputStream outStream = null;
        ObjectOutputStream oos = null;
        try {
            // MODE_PRIVATE replaces any earlier contents of the file.
            outStream = this.context.openFileOutput("temp_savedata", Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(outStream);

            // Values are written in a fixed order, starting with the int 3, and a reader must read
            // them back in exactly this order. Missing keys are written as 0, false or null.
            oos.writeInt(3);
            // writeObject needs each Parcelable to also be Serializable. If one isn't,
            // NotSerializableException, which is an IOException, makes this method return false.
            oos.writeObject(this.bundle.getParcelable("newPuzzleOperator"));
            this.saveDataId = this.bundle.getLong("savedataId");
            oos.writeLong(this.saveDataId);
            oos.writeInt(this.bundle.getInt("imageOrientation"));
            this.windowOrientation = this.bundle.getInt("windowOrientation");
            oos.writeInt(this.windowOrientation);
            this.toolbarPosition = this.bundle.getInt("toolbarPosition");
            oos.writeInt(this.toolbarPosition);
            oos.writeObject(this.bundle.getParcelable("newThumbnail"));
            oos.writeFloat(this.bundle.getFloat("zoom"));
            oos.writeFloat(this.bundle.getFloat("moveX"));
            oos.writeFloat(this.bundle.getFloat("moveY"));
            oos.writeBoolean(this.bundle.getBoolean("lockZoom"));
            oos.writeObject(this.bundle.getParcelable("settings"));
            oos.writeObject(this.bundle.getParcelable("settingsEx"));
            oos.flush();
            result = true;

        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            try {
                if (oos != null)
                    oos.close();
            } catch (IOException ignore) {
            }
            try {
                if (outStream != null)
                    outStream.close();
            } catch (IOException ignore) {
            }
        }

        return result;
    }

    @Override
    public final void run() {
        AppInstance.clearTempSaveState();

        // データ書き込み
        if (this.writeTempSaveData()) {
            AppInstance.saveTempSaveState(this.saveDataId, this.windowOrientation, this.toolbarPosition);
        }
        this.service.stopSelf();
    }

    TempSaveThread(TempSaveService service, Context context, Bundle b) {
        this.service = service;
        this.context = context;
        this.bundle = b;
    }
}
