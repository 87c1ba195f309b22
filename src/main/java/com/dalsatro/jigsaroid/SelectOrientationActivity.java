/*
 * Forwards the incoming intent to the portrait or landscape new-puzzle activity, based on the
 * puzzleOrientation value in NewPuzzleSetting, with a windowOrientation extra of 1 or 2. A stored
 * 0 means no choice has been made yet, so onResume shows a non-cancelable dialog whose two buttons
 * pick the layout through SelectLandscapeListener and SelectPortraitListener. Any other value
 * launches from onCreate, and each launch finishes this activity.
 */
package com.dalsatro.jigsaroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.dalsatro.jigsaroid.puzzle2.NewPuzzleActivity;
import com.dalsatro.jigsaroid.puzzle2.NewPuzzleActivityLandscape;

public class SelectOrientationActivity
  extends Activity
{
  private int orientation;

  final void launchPortrait()
  {
    // Reuses the incoming intent, so its extras reach the puzzle activity.
    Intent intent = getIntent();
    intent.setClass(this, NewPuzzleActivity.class);
    intent.putExtra("windowOrientation", 1);
    startActivity(intent);
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.orientation = getSharedPreferences("NewPuzzleSetting", MODE_PRIVATE).getInt("puzzleOrientation", 0);
    // 1 follows the current configuration, 3 is portrait, anything else is landscape
    if (this.orientation != 0)
    {
      if (this.orientation == 1)
      {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
          launchPortrait();
        else
          launchLandscape();
      }
      else if (this.orientation == 3)
        launchPortrait();
      else
        launchLandscape();
    }
  }

  @Override
  protected Dialog onCreateDialog(int id)
  {
    // Dialog id 1 is the orientation choice; other ids get the default handling.
    if (id == 1)
      return new AlertDialog.Builder(this).setTitle(R.string.orientation_dialog_title).setMessage(R.string.orientation_dialog_message).setCancelable(false).setPositiveButton(R.string.horizontal_button, new SelectLandscapeListener(this)).setNegativeButton(R.string.vertical_button, new SelectPortraitListener(this)).create();
    return super.onCreateDialog(id);
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    // A non-zero setting was already handled in onCreate, so this only makes sure the activity
    // closes.
    if (this.orientation == 0)
      showDialog(1);
    else
      finish();
  }

  final void launchLandscape() {
    Intent intent = getIntent();
    intent.setClass(this, NewPuzzleActivityLandscape.class);
    intent.putExtra("windowOrientation", 2);
    startActivity(intent);
    finish();
  }
}
