/*
 * Dialog button handler that cancels its dialog, so any cancel listener on that dialog also runs.
 */
package com.dalsatro.jigsaroid.puzzle2;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnClickListener {

  private NewPuzzleActivity activity;

   DismissCancelListener(NewPuzzleActivity activity) {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int which) {
    dialog.cancel();
  }
}
