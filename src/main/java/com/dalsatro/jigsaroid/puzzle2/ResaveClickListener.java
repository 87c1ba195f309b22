package com.dalsatro.jigsaroid.puzzle2;

import android.content.DialogInterface;

/**
 * Dialog button handler that saves the game, the same as SaveClickListener.
 */
final class ResaveClickListener implements DialogInterface.OnClickListener {

  private NewPuzzleActivity activity;

   ResaveClickListener(NewPuzzleActivity activity) {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int which) {
    activity.saveGame();
  }
}
