/*
 * Untitled dialog with three buttons. One opens the URI from remotecamera_uri, one launches the
 * system image-capture intent, and one launches that intent after saving the choice. Every click
 * is handled in onClick, which dismisses the dialog afterwards.
 */
package com.dalsatro.jigsaroid;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

final class DownloadCameraDialog extends Dialog
  implements View.OnClickListener
{
  private MainActivity mainActivity;

  public DownloadCameraDialog(MainActivity mainActivity, Context context)
  {
    super(context);
    this.mainActivity = mainActivity;
    // This must be requested before the content view is set in onCreate.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
  }

  @Override
  public final void onClick(View view)
  {
    int id = view.getId();
    Intent intent = null;
    if (id == R.id.downloadButton)
    {
      intent = new Intent("android.intent.action.VIEW");
      intent.setData(Uri.parse(this.mainActivity.getString(R.string.remotecamera_uri)));
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      this.mainActivity.startActivity(intent);
    }
    else if (id == R.id.laterButton)
    {
      intent = new Intent("android.media.action.IMAGE_CAPTURE");
      // Same capture intent as the no-thanks button, but no setting is written.
      this.mainActivity.launchCameraIntent(intent);
    }
    else if (id == R.id.noThanksButton)
    {
      intent = new Intent("android.media.action.IMAGE_CAPTURE");
      // Writes camera_app = 1 into NewPuzzleSetting before launching, so the choice is kept; the
      // other two buttons leave that setting unchanged.
      this.mainActivity.getSharedPreferences("NewPuzzleSetting", Context.MODE_PRIVATE).edit().putInt("camera_app", 1).commit();
      this.mainActivity.launchCameraIntent(intent);
    }
    // Runs for every click, including one from a view id not matched above.
    dismiss();
  }

  @Override
  protected final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.download_camera_app_dialog);
    findViewById(R.id.downloadButton).setOnClickListener(this);
    findViewById(R.id.laterButton).setOnClickListener(this);
    findViewById(R.id.noThanksButton).setOnClickListener(this);
  }
}
