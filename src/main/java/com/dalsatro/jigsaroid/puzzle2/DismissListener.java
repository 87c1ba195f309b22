/*
 * Dialog button handler that dismisses its dialog, which closes it without firing a cancel
 * listener.
 */
package com.dalsatro.jigsaroid.puzzle2;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {

  private NewPuzzleActivity activity;

   DismissListener(NewPuzzleActivity activity) {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
