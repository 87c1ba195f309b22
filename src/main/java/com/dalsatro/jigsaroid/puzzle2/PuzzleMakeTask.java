/*
 * Builds a new puzzle or restores an existing one on a worker thread while an indeterminate,
 * non-cancelable progress dialog is shown. onPreExecute shows the dialog, doInBackground runs
 * makePuzzle under the activity's lock, and onPostExecute dismisses it. On success it reveals and
 * redraws the surface view, marks the activity ready and shows the piece count; on failure it
 * shows a toast and finishes the activity.
 */
package com.dalsatro.jigsaroid.puzzle2;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.dalsatro.common.ToastUtils;
import com.dalsatro.jigsaroid.AppInstance;
import com.dalsatro.jigsaroid.R;

public final class PuzzleMakeTask extends AsyncTask<Void, Void, Integer> {

    private NewPuzzleActivity activity;

    /**
     * Set in the background step and read in onPostExecute, so the start sound plays only for a
     * freshly created puzzle.
     */
    private boolean isNewPuzzle;

    public PuzzleMakeTask(NewPuzzleActivity activity) {
        this.activity = activity;
    }

    private Integer makePuzzle() {
        // 0 means success; -1 means restoring the existing game threw a RuntimeException.
        int result = 0;
        // The whole choice runs under lock. A null puzzleOperator selects a new puzzle;
        // otherwise the existing game is opened.
        synchronized (activity.lock) {
            if (activity.puzzleOperator == null) {
                isNewPuzzle = true;
                NewPuzzleActivity.createPuzzleOperator(this.activity);
            } else {
                isNewPuzzle = false;
                try {
                    NewPuzzleActivity.restorePuzzleOperator(this.activity);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    result = -1;
                }
            }
        }
        // Completion is read after the lock is released; a failed restore still reaches here,
        // returning -1.
        activity.finished = activity.puzzleOperator.isComplete();
        return result;
    }

    /**
     * Created in onPreExecute and cleared either in onPostExecute or in onCancelled.
     */
    private ProgressDialog progressDialog = null;

    protected final Integer doInBackground(Void[] params) {
        return makePuzzle();
    }

    /**
     * Runs instead of onPostExecute when the task is cancelled; dismiss can throw
     * IllegalArgumentException if the dialog's window is no longer attached, and that is ignored
     * here.
     */
    protected final void onCancelled() {
        if (this.progressDialog != null) {
            if (this.progressDialog.isShowing()) {
                try {
                    this.progressDialog.dismiss();
                } catch (IllegalArgumentException ex) {
                }
            }
            this.progressDialog = null;
        }
    }

    protected final void onPostExecute(Integer result) {
        this.progressDialog.dismiss();
        this.progressDialog = null;
        // The Integer result is unboxed for the comparison with 0.
        if (result == 0) {
            activity.surfaceView.setVisibility(View.VISIBLE);
            activity.surfaceView.redraw();
            NewPuzzleActivity.markReady(this.activity);
            if (this.isNewPuzzle) {
                // The start sound is played once and its sample is then unloaded.
                this.activity.soundPlayer.playStartAndRelease();
            }
            // The temporary save state is cleared only after a successful build or restore.
            AppInstance.clearTempSaveState();
            activity.showPieceCount();
        } else {
            ToastUtils.makeToast(activity.getApplicationContext(), R.string.fail_to_make_puzzle, Toast.LENGTH_SHORT).show();
            activity.finish();
        }
    }

    protected final void onPreExecute() {
        this.progressDialog = new ProgressDialog(this.activity);
        this.progressDialog.setMessage(activity.getString(R.string.making_puzzle));
        // Non-cancelable, so the back key cannot close the dialog while the puzzle is being made.
        this.progressDialog.setCancelable(false);
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.show();
    }
}
