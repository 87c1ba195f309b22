package com.dalsatro.jigsaroid.puzzle2;

import android.content.DialogInterface;

/**
 * Dialog button handler that saves the game, the same as RetryClickListener.
 */
final class ResetClickListener implements DialogInterface.OnClickListener {

  private NewPuzzleActivity activity;

   ResetClickListener(NewPuzzleActivity activity) {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int which) {
    activity.saveGame();
  }
}
