package com.dalsatro.jigsaroid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class TempSaveService extends Service
{
  @Override
  public IBinder onBind(Intent paramIntent)
  {
    return null;
  }

  @Override
  public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2)
  {
    String str;
    // A null intent comes when the system restarts this sticky service after killing it; it is
    // treated as a save request.
    if (paramIntent == null)
      str = "com.dalsatro.jigsaroid.intent.ACTION_SAVE_TEMP_DATA";
    else
      str = paramIntent.getAction();
    if (str.equals("com.dalsatro.jigsaroid.intent.ACTION_SAVE_TEMP_DATA"))
    {
      AppInstance localAppInstance = AppInstance.getInstance();
      new TempSaveThread(this, getApplicationContext(), localAppInstance.takePendingBundle()).start();
      // 1 is START_STICKY, so the service is restarted if killed while saving.
      return 1;
    }
    // Any other action stops the service at once.
    stopSelf();
    return 1;
  }
}
