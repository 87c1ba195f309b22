package com.dalsatro.jigsaroid;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

final class DownloadCameraDialog extends Dialog
  implements View.OnClickListener
{
  private MainActivity mainActivity;

  public DownloadCameraDialog(MainActivity paramMainActivity, Context paramContext)
  {
    super(paramContext);
    this.mainActivity = paramMainActivity;
    // No title; this must be requested before the content view is set in onCreate.
    requestWindowFeature(1);
  }

  @Override
  public final void onClick(View paramView)
  {
    int i = paramView.getId();
    Intent localIntent = null;
    // Opens the download page in a new task; the camera is not started this time.
    if (i == R.id.downloadButton)
    {
      localIntent = new Intent("android.intent.action.VIEW");
      localIntent.setData(Uri.parse(this.mainActivity.getString(R.string.remotecamera_uri)));
      localIntent.setFlags(268435456);
      this.mainActivity.startActivity(localIntent);
    }
    else if (i == R.id.laterButton)
    {
      // Later uses the standard capture intent once and leaves the preference unset.
      localIntent = new Intent("android.media.action.IMAGE_CAPTURE");
      this.mainActivity.launchCameraIntent(localIntent);
    }
    else if (i == R.id.noThanksButton)
    {
      localIntent = new Intent("android.media.action.IMAGE_CAPTURE");
      // No thanks stores camera_app 1, committed before the capture starts.
      this.mainActivity.getSharedPreferences("NewPuzzleSetting", 0).edit().putInt("camera_app", 1).commit();
      this.mainActivity.launchCameraIntent(localIntent);
    }
    // Every button closes the dialog.
    dismiss();
  }

  @Override
  protected final void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.download_camera_app_dialog);
    findViewById(R.id.downloadButton).setOnClickListener(this);
    findViewById(R.id.laterButton).setOnClickListener(this);
    findViewById(R.id.noThanksButton).setOnClickListener(this);
  }
}
