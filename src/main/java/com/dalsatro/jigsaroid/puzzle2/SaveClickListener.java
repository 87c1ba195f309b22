/*
 * Dialog button handler that asks the puzzle activity to save the current game when the button is
 * clicked.
 */
package com.dalsatro.jigsaroid.puzzle2;

import android.content.DialogInterface;

final class SaveClickListener implements DialogInterface.OnClickListener {

  private NewPuzzleActivity activity;

   SaveClickListener(NewPuzzleActivity activity) {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int which) {
    activity.saveGame();
  }
}
