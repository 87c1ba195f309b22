/*
 * Saves the activity's puzzle state off the UI thread, with a non-cancelable progress dialog shown
 * from onPreExecute until onPostExecute. Under activity.lock it checks the piece layer bitmap,
 * then either updates the existing record when saveDataId is set or inserts a new one that also
 * carries the source image, grid size, orientation and toolbar position. Both paths store a PNG of
 * the layer bitmap and a serialized state blob. The integer result picks the toast, and the
 * activity finishes unless the database write failed.
 */
package com.dalsatro.jigsaroid.puzzle2;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dalsatro.common.ImageUtils;
import com.dalsatro.common.ToastUtils;
import com.dalsatro.jigsaroid.R;
import com.dalsatro.jigsaroid.puzzle2.save.SaveRecord;
import com.dalsatro.jigsaroid.puzzle2.save.SaveStore;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Handle serialization and insertion into the set of all stored puzzle states.
 */
public final class SaveTask extends AsyncTask {
  private NewPuzzleActivity activity;
  private ProgressDialog progressDialog = null;
  /**
   * Status codes passed from saveInBackground to onPostExecute; resultFailed shows the generic
   * failure text and still finishes the activity.
   */
  private int resultSaved = 1;
  private int resultWriteFailed = -2;
  private int resultFailed = -3;

  public SaveTask(NewPuzzleActivity activity) {
    this.activity = activity;
  }

  @Override
  protected final Object doInBackground(Object... params) {
    return saveInBackground();
  }

  private Integer saveInBackground() {
    int result = 0;

    // The bitmap checks and every read of activity fields below share one hold of this lock, so
    // code synchronizing on activity.lock cannot change them partway through.
    synchronized (activity.lock) {
      // this should automatically fail as soon as the layer has been recycled
      if (activity.pieceLayer == null ||
          activity.pieceLayer.getBitmap() == null ||
          activity.pieceLayer.getBitmap().isRecycled()) {
        return resultFailed;
      }

      SaveRecord data = new SaveRecord();
      SaveStore db = new SaveStore(activity);

      // update
      if (activity.saveDataId > -1L) {
        data.id = activity.saveDataId;
        data.thumbnailBmp = ImageUtils.toPngBytes(activity.pieceLayer.getBitmap());
        data.saveData = serializeState();
        data.freePieceCount = activity.puzzleOperator.countRemainingTiles();
        data.timestamp = System.currentTimeMillis();

        // If either blob is null, result stays 0 and the task reports resultWriteFailed without
        // touching the database.
        if (data.saveData != null && data.thumbnailBmp != null) {
          result = db.updateSave(data);
        }
      } else {
        // New saves are named by the current time in milliseconds.
        data.saveName = String.valueOf(System.currentTimeMillis());
        data.thumbnailBmp = ImageUtils.toPngBytes(activity.pieceLayer.getBitmap());
        data.srcImage = ImageUtils.compressPng(activity.puzzleImage);
        data.saveData = serializeState();
        data.rowCount = activity.settings.rowCount;
        data.columnCount = activity.settings.columnCount;
        data.freePieceCount = activity.puzzleOperator.countRemainingTiles();
        data.screenOrientation = activity.windowOrientation;
        data.toolbarPosition = activity.toolbarPosition;
        data.timestamp = System.currentTimeMillis();

        if (data.saveData != null
            && data.srcImage != null
            && data.thumbnailBmp != null) {
          // The returned value is cast to int and only a value above 0 counts as saved.
          result = (int) db.insertSave(data);
        }
      }
    }

    // A result of 0 covers both a skipped write and a store call that returned 0 or less.
    return result > 0 ? resultSaved : resultWriteFailed;
  }

  @Override
  protected final void onCancelled() {
    if (progressDialog != null && progressDialog.isShowing()) {
      try {
        progressDialog.dismiss();
      } catch (IllegalArgumentException ignore) {
        // noop
      }
    }

    progressDialog = null;
  }

  @Override
  protected final void onPostExecute(Object completionStatus) {
    Integer statusCode = (Integer) completionStatus;

    // AsyncTask calls onPostExecute only when not cancelled, so onCancelled has not cleared
    // progressDialog by now.
    progressDialog.dismiss();

    // display completion toast
    int toastResId = statusCode == resultSaved ? R.string.finish_save
        : statusCode == resultWriteFailed ? R.string.fail_to_write_save : R.string.fail_to_save;
    ToastUtils.makeToast(activity, toastResId, Toast.LENGTH_LONG).show();

    // exit activity
    if (statusCode != resultWriteFailed) {
      activity.showAdIfReady();
      activity.finish();
    }
  }

  @Override
  protected final void onPreExecute() {
    progressDialog = new ProgressDialog(activity);
    progressDialog.setMessage(activity.getString(R.string.saving_puzzle));
    progressDialog.setCancelable(false);
    progressDialog.setIndeterminate(true);
    progressDialog.show();
  }

  /**
   * On OutOfMemoryError it requests garbage collection, waits 100 ms and retries once; a second
   * OutOfMemoryError or any IOException returns null.
   */
  private byte[] serializeState() {
    byte[] saveData = null;
    ByteArrayOutputStream byteArrayOut = null;
    ObjectOutputStream objectOut = null;

    boolean triedRecovery = false;
    while (true) {
      try {
        byteArrayOut = new ByteArrayOutputStream();
        objectOut = new ObjectOutputStream(byteArrayOut);

        // Values are written in a fixed order, so any reader of this blob has to read them back in
        // the same order and types.
        objectOut.writeObject(activity.puzzleOperator);
        objectOut.writeInt(activity.imageOrientation);
        objectOut.writeInt(activity.windowOrientation);
        objectOut.writeObject(activity.thumbnail);
        objectOut.writeFloat(activity.zoom);
        objectOut.writeFloat(activity.moveX);
        objectOut.writeFloat(activity.moveY);
        objectOut.writeBoolean(activity.lockZoom);
        objectOut.writeObject(activity.settings);
        objectOut.writeObject(activity.settingsEx);

        objectOut.flush();
        saveData = byteArrayOut.toByteArray();
      } catch (OutOfMemoryError outOfMem) {
        // retry once after asking for garbage collection
        if (!triedRecovery) {
          triedRecovery = true;
          System.gc();
          try {
            Thread.sleep(100);
          } catch (InterruptedException ignore) {
          }
          // continue skips the break below, but the finally block still closes this attempt's
          // streams before the loop creates fresh ones.
          continue;
        }
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      } catch (IOException ioException) {
        ioException.printStackTrace();
      } finally {
        if (objectOut != null) {
          try {
            objectOut.close();
          } catch (IOException ioException) {
            // noop
          }
        }
        if (byteArrayOut != null) {
          try {
            byteArrayOut.close();
          } catch (IOException ignore) {
            // noop
          }
        }
      }

      break;
    }

    return saveData;
  }
}
